/*
 * Caches agent passcodes for five minutes in a process-wide static list, one CUserAgentPasscode
 * per agent id, and pushes them to the XeAgentInteractor. Each controller is bound to one agent
 * and reads or edits only that agent's entry. setAgentPasscode creates the list, and while it is
 * still null the getters return null or false and the state updates do nothing. An entry's
 * timestamp renews on setAgentTimeStampCurrent, setAgentPasscode and updatePasscodeState, while
 * getAgentPasscode returns null once more than five minutes have passed since the last renewal.
 * updatePasscodeState records whether the last request with the passcode succeeded, which
 * isPasscodeValid reports.
 */
package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.XeAgentInteractor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper for agent passcode control
 */

public class CUserAgentPasscodeController {
    /**
     * Static, so all controllers share it and it outlives any one AgentNetAPI; null until the
     * first setAgentPasscode call.
     */
    private static List<CUserAgentPasscode> passcodeList = null;

    private static Logger logger = LoggerFactory.getLogger(CUserAgentPasscodeController.class);

    private XeAgent agent;

    private XeAgentInteractor interactor;

    public CUserAgentPasscodeController(XeAgent agent, XeAgentInteractor interactor) {
        this.agent = agent;
        this.interactor = interactor;
    }

    // Check if the passcode for the agent is expired.
    public boolean checkIfPasscodeExpired() {
        boolean ret = false;

        if (agent.isPasswordProtected()) {
            String agentPasscode = getAgentPasscode();

            if (agent != null) {
                // No live passcode, because it was never set or is older than five minutes: clear
                // it on the interactor, drop the entry and report expiry.
                if (StringUtils.isEmpty(agentPasscode)) {
                    interactor.clearPasscode(agent);
                    setAgentPasscode(null);
                    ret = true;
                } else {
                    // Reapplies the passcode and restarts the five-minute window, so each
                    // successful check extends it.
                    interactor.setPasscode(agent, agentPasscode);
                    setAgentTimeStampCurrent();
                }
            } else {
                interactor.clearPasscode(agent);
                setAgentPasscode(null);
                ret = true;
            }
        }

        return ret;
    }

    // Get the passcode for the agent
    public String getAgentPasscode() {
        String passcode = null;
        if (passcodeList != null && agent != null && agent.isPasswordProtected()) {
            CUserAgentPasscode agentPasscode = getAgentPasscodeObj();
            if (agentPasscode != null) {
                long oldTime = agentPasscode.getTimestamp();
                long newTime = System.currentTimeMillis();
                logger.debug((newTime - oldTime) + " millsencond past since last operation");
                // 5 * 60 * 1000 = 300000 ms: for a passcode saved at t, a read at t + 299000
                // returns it and a read at t + 301000 returns null. Reading does not renew the
                // timestamp.
                if (newTime - oldTime <= 5 * 60 * 1000) {
                    passcode = agentPasscode.getPasscode();
                }
            }
        }

        return passcode;
    }

    // Get CUserAgentPasscode object.
    public CUserAgentPasscode getAgentPasscodeObj() {
        // Linear search by agent id that expects passcodeList to be non-null, which callers in
        // this file check or ensure first; returns the first match or null.
        String agentId = agent.getAgentId();
        CUserAgentPasscode agentPasscode = null;

        for (CUserAgentPasscode passcodeObj : passcodeList) {
            if (passcodeObj.getAgentId().equals(agentId)) {
                agentPasscode = passcodeObj;
                break;
            }
        }

        return agentPasscode;
    }

    // Set passcode for agent
    public void setAgentPasscode(String passcode) {
        if (agent != null && agent.isPasswordProtected()) {
            if (passcodeList == null) {
                passcodeList = new ArrayList<>();
            }
            String agentId = agent.getAgentId();
            CUserAgentPasscode agentPasscode = getAgentPasscodeObj();

            // A null or empty passcode removes the agent's entry instead of storing an empty
            // value.
            if (StringUtils.isEmpty(passcode)) {
                if (agentPasscode != null) {
                    passcodeList.remove(agentPasscode);
                }
            } else {
                // An existing entry is updated in place, which keeps one entry per agent id.
                boolean isNew = agentPasscode == null;
                if (isNew) {
                    agentPasscode = new CUserAgentPasscode();
                }
                agentPasscode.setAgentId(agentId);
                agentPasscode.setPasscode(passcode);
                agentPasscode.setTimestamp(System.currentTimeMillis());
                if (isNew) {
                    passcodeList.add(agentPasscode);
                }
            }
        }
    }

    // Set current time for agent time stamp.
    public void setAgentTimeStampCurrent() {
        if (passcodeList != null && agent != null && agent.isPasswordProtected()) {
            CUserAgentPasscode agentPasscode = getAgentPasscodeObj();
            if (agentPasscode != null) {
                agentPasscode.setTimestamp(System.currentTimeMillis());
            }
        }
    }

    // Record whether the stored passcode was accepted.
    public void updatePasscodeState(boolean state) {
        if (passcodeList != null && agent != null && agent.isPasswordProtected()) {
            CUserAgentPasscode agentPasscode = getAgentPasscodeObj();

            if (agentPasscode != null) {
                // Replaces the entry with a fresh object carrying the same id and passcode, the
                // new state and the current time, so a state update also renews the five-minute
                // window.
                CUserAgentPasscode newObj = new CUserAgentPasscode();
                newObj.setAgentId(agentPasscode.getAgentId());
                newObj.setTimestamp(System.currentTimeMillis());
                newObj.setPasscode(agentPasscode.getPasscode());
                newObj.setCorrectPasscode(state);
                passcodeList.remove(agentPasscode);
                passcodeList.add(newObj);
            }
        }
    }

    // Return if passcode is valid.
    public boolean isPasscodeValid() {
        boolean state = false;
        // Returns false while the list is null, even for an agent without password protection;
        // once the list exists, unprotected agents are always valid.
        if (passcodeList != null && agent != null) {
            if (!agent.isPasswordProtected()) {
                state = true;
            } else {
                CUserAgentPasscode agentPasscode = getAgentPasscodeObj();

                if (agentPasscode != null) {
                    // Protected agents report the flag last set by updatePasscodeState.
                    state = agentPasscode.isCorrectPasscode();
                }
            }
        }

        return state;
    }
}
