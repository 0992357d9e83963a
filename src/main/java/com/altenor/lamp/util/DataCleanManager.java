package com.altenor.lamp.util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's stored data: cache, databases, shared preferences and files.
 */
public class DataCleanManager {

    public static void cleanApplicationData(Context context) {
        File data = context.getFilesDir().getParentFile();
        deleteFiles(context.getCacheDir());
        deleteFiles(new File(data, "databases"));
        // the app keeps opened preferences in memory, so each one is emptied before its file goes
        String[] prefs = new File(data, "shared_prefs").list();
        for (String name : prefs == null ? new String[0] : prefs) {
            context.getSharedPreferences(name.replace(".xml", ""), 0).edit().clear().commit();
        }
        deleteFiles(new File(data, "shared_prefs"));
        deleteFiles(context.getFilesDir());
    }

    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteFiles(f);
            }
            f.delete();
        }
    }
}
