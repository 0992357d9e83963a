/*
 * Static helpers that make an EditText read-only and tell whether an Activity is gone.
 */
package com.altenor.lamp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.widget.EditText;

public class ViewUtils {


    /**
     * @desc 设置EditText只读(长按也不会弹出粘贴复制的对话框)
     */
    @SuppressLint("ResourceAsColor")
    public static void setEditTextReadOnly(EditText editText) {
        // True for any non-null argument, so only null is skipped.
        if (editText instanceof EditText) {
            editText.setCursorVisible(false);// 设置输入框中的光标不可见
            editText.setFocusable(false);// 只要让EditText不能获得焦点就行了
            editText.setFocusableInTouchMode(false);
        }
    }


    public static boolean isDestroy(Activity activity) {
        // isDestroyed is checked only on API 17 and later; older devices rely on null and
        // isFinishing.
        return activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && activity.isDestroyed();
    }

}
