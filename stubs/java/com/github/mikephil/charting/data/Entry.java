/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry serves;
 * written from its callers, with only the members they use.
 */
package com.github.mikephil.charting.data;

/**
 * One value of a chart.
 */
public class Entry {
    private final float y;

    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
