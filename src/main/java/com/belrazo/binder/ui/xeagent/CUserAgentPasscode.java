package com.belrazo.binder.ui.xeagent;

/**
 * The passcode last entered for one desktop agent, when, and whether the agent accepted it.
 */
public class CUserAgentPasscode {
    private String agentId;
    private String passcode;
    /**
     * Zero until set; the unit is whatever the caller stores.
     */
    private long timestamp;
    /**
     * False until set, so a fresh record counts as not accepted.
     */
    private boolean correctPasscode;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isCorrectPasscode() {
        return correctPasscode;
    }

    public void setCorrectPasscode(boolean correctPasscode) {
        this.correctPasscode = correctPasscode;
    }
}
