package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.adapter.CellMenuRowItem;

/**
 * The settings row that shows this month's upload usage against its cap (a cap of 0 is
 * unlimited), and the days left in the cycle.
 */
public class SettingUsageCellItem extends CellMenuRowItem {
    private long monthUsageCurrent;
    private long monthUsageMax;
    private long remainDays;

    public long getMonthUsageCurrent() {
        return monthUsageCurrent;
    }

    public void setMonthUsageCurrent(long monthUsageCurrent) {
        this.monthUsageCurrent = monthUsageCurrent;
    }

    public long getMonthUsageMax() {
        return monthUsageMax;
    }

    public void setMonthUsageMax(long monthUsageMax) {
        this.monthUsageMax = monthUsageMax;
    }

    public long getRemainDays() {
        return remainDays;
    }

    public void setRemainDays(long remainDays) {
        this.remainDays = remainDays;
    }

    /**
     * Usage as a percentage of the cap; 0 when unlimited.
     */
    public int getPercentage() {
        // A cap of 0 or less means unlimited and gives 0, which also avoids dividing by zero.
        // Usage over the cap is held at 100. For example, 250 of 1000 gives 25, 1 of 3 gives 33,
        // and 1500 of 1000 gives 100.
        return monthUsageMax <= 0 ? 0 : (int) Math.min(100, monthUsageCurrent * 100 / monthUsageMax);
    }
}
