/*
 * Holds base addresses, preference keys and paging defaults; URL and FILE_URL are not final and
 * can be reassigned at runtime.
 */
package com.altenor.lamp.util;

public class HttpUtil {
    public static String URL = "http://203.0.113.10:1001/";
    public static final String IMAGE_URL = "https://www.lamp.example";
    public static String FILE_URL = "https://www.lamp.example";
    public static final String USER_TOKEN = "token";
    public static final String SP_NAME = "ssa_config";

    public static final int PAGE_BEGIN = 1;
    public static final int PAGE_SIZE = 10;
}
