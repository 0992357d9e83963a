/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry serves;
 * written from its callers, with only the members they use.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices with their colours. Colours and value-text colours repeat when there are more
 * slices than colours.
 */
public class PieDataSet {
    public enum ValuePosition {
        OUTSIDE_SLICE
    }

    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private List<Integer> valueTextColors = new ArrayList<>();
    private ValuePosition xValuePosition;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setValueTextColors(List<Integer> colors) {
        this.valueTextColors = colors;
    }

    /**
     * OUTSIDE_SLICE puts the entry labels outside the circle; by default they are inside.
     */
    public void setXValuePosition(ValuePosition position) {
        this.xValuePosition = position;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public List<Integer> getValueTextColors() {
        return valueTextColors;
    }

    public ValuePosition getXValuePosition() {
        return xValuePosition;
    }
}
