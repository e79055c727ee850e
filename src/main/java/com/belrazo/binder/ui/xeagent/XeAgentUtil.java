package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.XeAgent;

public class XeAgentUtil {

    /**
     * Several OS type codes count as Windows; any other code, or a null agent, is false.
     */
    public static boolean isWindows(XeAgent agent) {
        if (null != agent) {
            int type = agent.getOsType();
            // OS type codes that denote a Windows agent
            return type == 20 || type == 30
                    || type == 10 || type == 0;
        }
        return false;
    }

    public static boolean isMac(XeAgent agent) {
        if (null != agent) {
            return agent.getOsType() == Constants.UserOSType.OS_TYPE_MAC;
        }
        return false;
    }
}
