/*
 * Wraps the conditions parsed for one campaign; findEventCampaigns walks them to match event
 * codes.
 */
package com.dorberio.knowhow.sdk.api;

import java.util.List;

class Trigger {
    private List<TriggerCondition> conditions;

    public List<TriggerCondition> getConditions() {
        return conditions;
    }

    public void setConditions(List<TriggerCondition> conditions) {
        this.conditions = conditions;
    }
}
