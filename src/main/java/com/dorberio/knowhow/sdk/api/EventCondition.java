/*
 * Holds one event code that an EVENT_RECEIVED trigger condition is matched against.
 */
package com.dorberio.knowhow.sdk.api;

class EventCondition {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
