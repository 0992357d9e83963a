package com.altenor.lamp.app;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves an uncaught exception with its time to crash.log in the app's storage, so the cause of an
 * abnormal exit can be looked at later, then hands the exception on to the previous handler.
 */
public class CustomCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CustomCrashHandler";
    private static final CustomCrashHandler INSTANCE = new CustomCrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CustomCrashHandler() {
    }

    public static CustomCrashHandler getInstance() {
        return INSTANCE;
    }

    public void setCustomCrashHanler(Context ctx) {
        context = ctx;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true))) {
            pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            ex.printStackTrace(pw);
        } catch (Exception e) {
            Log.e(TAG, "crash log not written", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
