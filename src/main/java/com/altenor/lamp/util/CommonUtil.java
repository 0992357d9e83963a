/*
 * Maps version strings to generation codes "1", "2" or "3", counts name lengths with percent
 * escapes, and tests frequencies.
 */
package com.altenor.lamp.util;

public class CommonUtil {
    public static String V2VersionCon(String version){
        // Drops the first character and the underscores, so "V2_4_9" becomes 249, which is below
        // 250 and gives "1"; non-digits throw NumberFormatException.
        String s = version.substring(1).replace("_", "");
        int num = Integer.parseInt(s);
        if (num<250){
            return "1";
        }else {
            return "2";
        }
    }

    public static String V3VersionCon(String version){
        // The parts concatenate, so "V3_1_5" is 315 and gives "2", while "V3_10_0" is 3100.
        int num = Integer.parseInt(version.substring(1).replace("_", ""));
        if (num<310){
            return "1";
        }else if (num<316){
            return "2";
        }else {
            return "3";
        }
    }

    public static String V305VersionCon(String version){
        String[] split = version.substring(1).split("_");
            if (split.length != 3) {
            return "1";
        }

        // Components compare numerically and anything above 3.0.4 gives "2", so "V3_0_5" gives "2"
        // and "V3_0_4" gives "1".
        if (Integer.parseInt(split[0]) > 3) {
            return "2";
        } else if (Integer.parseInt(split[0]) < 3) {
            return "1";
        }

        if (Integer.parseInt(split[1]) > 0) {
            return "2";
        }

        if (Integer.parseInt(split[2]) > 4) {
            return "2";
        }

        return "1";
    }

    /**
     * 名称长度，以%开头的特殊字符占3位，计为1
     * @param name 名称
     * @return 长度
     */
    public static int bleNameLength(String name){
        char[] chars = name.toCharArray();
        int length = 0;
        for(int i = 0;i<chars.length;i++){
            if (chars[i] == '%'){
                // Skips the two characters after '%', so "a%20b" counts 3.
                i+=2;
            }
            length += 1;
        }

        return length;
    }

    /**
     * 频率是否为2.4G频段
     * @param frequency 频率
     * @return 是否
     */
    public static boolean is24GHz(int frequency){
        // Both bounds are exclusive, so only 2401 to 2499 pass.
        if (frequency>2400 && frequency<2500){
            return true;
        }
        return false;
    }
}
