package com.alritro.nest.light.outputbean;

/**
 * 电池状态
 */
public class BatteryBean {
    private boolean isPlugged;
    private int level;

    public void setIsPlugged(boolean isPlugged) {
        this.isPlugged = isPlugged;
    }

    /**
     * level is expected as a percent, or -1 when BatteryStatus has no reading.
     */
    public void setLevel(int level) {
        this.level = level;
    }
}
