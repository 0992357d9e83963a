package com.altenor.lamp.util;

import okhttp3.OkHttpClient;

/**
 * One OkHttpClient shared by every request, so they share its connection pool and threads.
 */
public class OkHttpUtil {
    private static OkHttpClient instance;

    private OkHttpUtil() {
    }

    public static OkHttpClient getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtil.class) {
                if (instance == null) {
                    instance = new OkHttpClient();
                }
            }
        }
        return instance;
    }
}
