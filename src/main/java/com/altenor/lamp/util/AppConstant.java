/*
 * Groups shared constant codes in one interface: string tags prefixed M, group codes prefixed G,
 * two-digit status codes, a preferences name and integer type values. Implementing classes or
 * static imports reach them unqualified, and the strings are ordinary values, so compare them with
 * equals.
 */
package com.altenor.lamp.util;

public interface AppConstant {
    public static final String TAG_1 = "M01";
    public static final String TAG_2 = "M02";
    public static final String TAG_3 = "M03";
    public static final String TAG_4 = "M04";
    public static final String TAG_5 = "M05";
    public static final String TAG_6 = "M06";
    public static final String TAG_7 = "M07";
    public static final String TAG_8 = "M08";
    public static final String TAG_9 = "M09";
    public static final String TAG_10 = "M10";
    public static final String TAG_11 = "M11";
    public static final String TAG_12 = "M12";
    public static final String TAG_13 = "M13";
    /**
     * Sits between TAG_13 and TAG_14 and holds a four-character code, so code that assumes
     * three-character tags must allow for it.
     */
    public static final String TAG_132 = "M132";
    public static final String TAG_14 = "M14";
    public static final String TAG_15 = "M15";
    public static final String TAG_16 = "M16";
    public static final String TAG_17 = "M17";
    public static final String TAG_18 = "M18";
    public static final String TAG_19 = "M19";
    public static final String TAG_20 = "M20";

    public static final String GROUP_1 = "G01";
    public static final String GROUP_2 = "G02";
    public static final String GROUP_3 = "G03";
    public static final String GROUP_4 = "G04";
    public static final String GROUP_5 = "G05";
    /**
     * Its value does not follow the G0n numbering of its neighbours; GROUP_7, not GROUP_6, carries
     * G06.
     */
    public static final String GROUP_6 = "G03D";
    public static final String GROUP_7 = "G06";

    public static final String CODE_00 = "00";
    public static final String CODE_01 = "01";
    public static final String CODE_05 = "05";
    public static final String CODE_02 = "02";

    /**
     * Differs from HttpUtil.SP_NAME, so the two constants are not interchangeable.
     */
    public static final String SP_NAME = "lapm_config";

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
}
