package com.alritro.nest.mine.bean;

/**
 * 资产明细: a transaction's name, time and amount.
 */
public class AssetsBean {
    /**
     * name, time and money are all kept as strings. Nothing here parses or formats them.
     */
    private String name;
    private String time;
    private String money;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
