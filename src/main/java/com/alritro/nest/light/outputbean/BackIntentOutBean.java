package com.alritro.nest.light.outputbean;

/**
 * Without assignment, refresh keeps its default of false.
 */
public class BackIntentOutBean {
    public boolean refresh;
}
