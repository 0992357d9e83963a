/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry serves;
 * written from its callers, with only the members they use.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's description text. The stand-in draws no description, so only the flag is kept.
 */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
