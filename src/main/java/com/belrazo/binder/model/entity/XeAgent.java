/*
 * Reads an agent entry's name, OS type, online state, passcode flag and agent id from its
 * properties.
 */
package com.belrazo.binder.model.entity;

public class XeAgent extends Entry {

    public String getName() {
        return super.getProperty("name");
    }

    public int getOsType() {
        return super.getPropertyIntValue("os_type");
    }

    public boolean isOnline() {
        return super.getPropertyBoolValue("is_online");
    }

    /**
     * Backed by the has_passcode property.
     */
    public boolean isPasswordProtected() {
        return super.getPropertyBoolValue("has_passcode");
    }

    public String getAgentId(){
        return super.getProperty("agent_id");
    }
}
