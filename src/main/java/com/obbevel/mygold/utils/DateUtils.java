/*
 * Computes the calendar-day difference between two "yyyy-MM-dd HH:mm:ss" strings and uses it to
 * compare a timestamp's date with today's. daysBetween returns -1 for empty or unparseable input.
 */
package com.obbevel.mygold.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Shared static parser in the default locale, used by daysBetween.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Result is date2's day minus date1's day, ignoring time of day: the day-of-year difference
     * plus the length of every whole year in between; e.g. 2023-03-01 23:00:00 to 2023-03-05
     * 01:00:00 gives 4.
     */
    public static int daysBetween(String date1Str,String date2Str){
        if(TextUtils.isEmpty(date1Str) || TextUtils.isEmpty(date2Str) || date1Str == "" || date2Str == "") {
            return -1;
        }
        int days = -1;
        try{
            Date date1 = dateFormat.parse(date1Str);
            Date date2 = dateFormat.parse(date2Str);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            days = (cal2.get(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR));
            int y2= cal2.get(Calendar.YEAR);
            int y1= cal1.get(Calendar.YEAR);
            if (y1 != y2){
                int timeDistance = 0 ;
                // Sums the length of each whole year between y1 and y2, using the Gregorian leap
                // rule, and applies it with the sign of the year difference; e.g. day 365 of a
                // non-leap year to day 1 of the next gives 1 - 365 + 365 = 1.
                for(int i = Math.min(y1, y2) ; i < Math.max(y1, y2) ; ++i){
                    if(i%4==0 && i%100!=0 || i%400==0){//闰年
                        timeDistance += 366;
                    }else{//不是闰年
                        timeDistance += 365;
                    }
                }
                days = (y1 < y2 ? timeDistance : -timeDistance) + days;
            }
        }catch (ParseException e){
            e.printStackTrace();
            return -1;
        }
        return days;
    }

    /**
     * daysBetween(timestamp's date, today) is today minus that date, so this returns true when the
     * timestamp falls on today or any later day.
     */
    public static boolean isNotAfterToday(long timeStamp) {
        long todayTimestamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dtFormat = sdf.format(new Date(timeStamp));
        String today = sdf.format(new Date(todayTimestamp));
        int days = daysBetween(dtFormat, today);
        return days <= 0;
    }
}
