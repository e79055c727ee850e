package com.alritro.nest.market.bean;

/**
 * 某一评分（"1".."5"）的评论数
 */
public class AppCommentLevel {
    /**
     * Kept as text: a numeric level from the response becomes, for example, "5".
     */
    private String level;
    /**
     * 0 when missing or not an integer.
     */
    private int count;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
