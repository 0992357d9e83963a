/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry serves;
 * written from its callers, with only the members they use.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /**
     * @param date the picked time (today's date with the picked hour and minute)
     * @param v    the view that was passed to TimePickerView.show(View)
     */
    void onTimeSelect(Date date, View v);
}
