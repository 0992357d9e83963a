/*
 * Formats, compares and shifts dates as strings with SimpleDateFormat in the default time zone.
 * Each method builds its own formatter, so no formatter instance is shared between calls or
 * threads.
 */
package com.altenor.lamp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /**
     * 获得当前时间的String Date
     * @return yyyyMMddHHmmss格式的时间
     */
    public static String getStringDate(){
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        return dateFormat.format(date);
    }

    /**
     * 获得String Date
     * @param time 时间
     * @param type 类型
     * @return 格式化后的时间
     */
    public static String getStringDateByType(Date time,String type){
        SimpleDateFormat dateFormat = new SimpleDateFormat(type);

        return dateFormat.format(time);
    }

    /**
     * 判断是否为同一天
     * @param date1
     * @param date2
     * @return 是否
     */
    public static boolean isDate(Date date1,Date date2){
        // Comparing the formatted day strings ignores the time of day, so two instants on the same
        // local calendar day match.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String d1 = dateFormat.format(date1);
        String d2 = dateFormat.format(date2);

        if (d1.equals(d2)){
            return true;
        }

        return false;
    }

    public static String dateAddDay(String date,int dateNum,int state) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        // Throws ParseException when the input does not start with a parsable yyyyMMdd value.
        Date parse = simpleDateFormat.parse(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse);
        //========当state=1时减天数，否则增加天数
        int i = state==1?-1:1;
        // Calendar.add rolls over month and year boundaries, so adding 1 day to the last day of a
        // month yields the first day of the next.
        calendar.add(Calendar.DATE, dateNum * i);
        return simpleDateFormat.format(calendar.getTime());
    }

    public static void main(String args[]){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");

        System.out.println(simpleDateFormat.format(new Date()));
    }
}
