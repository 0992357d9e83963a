/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry serves;
 * written from its callers, with only the members they use. show(View) opens the framework's
 * TimePickerDialog (24-hour) and hands the picked time back with that view.
 */
package com.bigkoo.pickerview.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final String titleText;
    private final String submitText;
    private final String cancelText;
    private final boolean outSideCancelable;
    /**
     * Starts at now and keeps the last picked time, so the next show opens on it.
     */
    private final Calendar date = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String titleText,
                          String submitText, String cancelText, boolean outSideCancelable) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.titleText = titleText;
        this.submitText = submitText;
        this.cancelText = cancelText;
        this.outSideCancelable = outSideCancelable;
    }

    public void show(View v) {
        TimePickerDialog dialog = new TimePickerDialog(context, (picker, hourOfDay, minute) -> {
            if (type[3]) {
                date.set(Calendar.HOUR_OF_DAY, hourOfDay);
            }
            if (type[4]) {
                date.set(Calendar.MINUTE, minute);
            }
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            if (listener != null) {
                listener.onTimeSelect(date.getTime(), v);
            }
        }, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), true);
        if (titleText != null) {
            dialog.setTitle(titleText);
        }
        // TimePickerDialog is its own button listener: positive sets the time, negative cancels.
        if (submitText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, submitText, dialog);
        }
        if (cancelText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, dialog);
        }
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        dialog.show();
    }
}
