/*
 * Classifies an agent's operating system by comparing its OS type code with constants. A null
 * agent gives false for every check.
 */
package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.XeAgent;

public class XeAgentUtil {

    public static boolean isWindows(XeAgent agent) {
        if (null != agent) {
            int type = agent.getOsType();
            // OS type codes that denote a Windows agent
            return type == Constants.UserOSType.OS_TYPE_WINDOWS_7 || type == Constants.UserOSType.OS_TYPE_WINDOWS_8
                    || type == Constants.UserOSType.OS_TYPE_WINDOWS_VISTA || type == Constants.UserOSType.OS_TYPE_WINDOWS_XP;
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
