/*
 * Rebuilds float readings from four bytes, two for the integer part and two for the fraction.
 */
package com.altenor.lamp.util;

public class ChartUtil {
    /**
     * 由整数位高低字节与小数位高低字节拼接成数值
     * @return 数值
     */
    public static float CalculationNull(int byte1,int byte2,int byte3,int byte4){
        System.out.println("null:"+byte1+","+byte2+","+byte3+","+byte4
                +" sum:"+Float.parseFloat(byte1+255+byte2+"."+(byte3+255+byte4)));
        // The fraction is text, not scaled: (0,12,0,5) gives "12.5", and (0,12,0,50) gives 12.5
        // too.
        return Float.parseFloat(byte1*256+byte2+"."+(byte3*256+byte4));
    }

    /**
     * 整数位高低字节加上小数位高低字节减去偏移后除以位数
     * @return 数值
     */
    public static float Calculation(int byte1,int byte2,int byte3,int byte4,int bit,int reset){
        System.out.println("no:"+byte1+","+byte2+","+byte3+","+byte4+" sum:"+(byte1+255+byte2+(byte3+255+byte4)/(float)bit-0.1f));

        // With (0,12,0,55), bit 100 and reset 5, this gives 12+50/100=12.5.
        return byte1*256+byte2+(byte3*256+byte4-reset)/(float)bit;
    }
}
