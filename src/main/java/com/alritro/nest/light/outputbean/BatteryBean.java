package com.alritro.nest.light.outputbean;

/**
 * 电池状态
 */
public class BatteryBean {
    private boolean isPlugged;
    private int level;

    public boolean getIsPlugged() {
        return isPlugged;
    }

    public void setIsPlugged(boolean isPlugged) {
        this.isPlugged = isPlugged;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
