package com.alritro.nest.light.inputbean;

import java.io.Serializable;

/**
 * Private flag exposed through the isHidden/setHidden pair used for boolean bean properties.
 */
public class NavBarBean implements Serializable {
    private boolean isHidden;

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }
}
