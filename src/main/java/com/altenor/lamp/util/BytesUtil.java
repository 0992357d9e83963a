/*
 * Converts bytes to and from seven-bit, low-bit-first binary strings and computes an additive
 * checksum.
 */
package com.altenor.lamp.util;

public class BytesUtil {

    /**
     * 二进制字符串（低位在前）的前7位转int
     * @param byteString 二进制字符串
     * @return 数值
     */
    public static int sumByte(String byteString){
        //求和
        int sum = 0;
        // Character i weighs 2^i, so "1010000" gives 1+4=5; input shorter than seven characters
        // throws.
        for (int i = 6; i >=0; i--){
            if(byteString.substring(i, i + 1).equals("1")){
                sum += Math.pow(2,i);
            }
        }
        return sum;
    }

    /*
    将byte的低7位转为2进制字符串，低位在前
     */
    public static String downByte(byte b) {
        String r = String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0');
        StringBuffer s = new StringBuffer();

        // Indices 7 down to 1 emit bits 0..6 and drop bit 7, so 5 gives "1010000".
        for (int i=7;i>=1;i--){
            s.append(r.substring(i,i+1));
        }
        return s.toString();
    }

    public static byte checkByte(byte[] bytes){
        for (int i=0;i<bytes.length-1;i++){
            // Adds into the last element in place, including its prior value; byte overflow wraps.
            bytes[bytes.length-1]+=bytes[i];
        }
        return bytes[bytes.length-1];
    }
}
