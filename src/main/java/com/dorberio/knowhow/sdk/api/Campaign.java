/*
 * Plain holder for one campaign from the init response: its id, token and trigger. fetchCampaigns
 * fills it and findEventCampaigns reads it during event matching.
 */
package com.dorberio.knowhow.sdk.api;

class Campaign {
    /**
     * 标识符
     */
    private String id;

    /**
     * Copied from the campaign's token string in the init response.
     */
    private String token;
    /**
     * 触发条件
     */
    private Trigger trigger;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
