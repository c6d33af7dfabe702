/*
 * Formats time values as strings. It converts milliseconds to "HH:MM:SS" or whole seconds, and
 * subtracts two "HH:MM:SS" strings.
 */
package com.valdavel.audio.editing.util;

import java.util.Locale;

public class ThisUtils {

    public static String updateTime(int time) {
        int hour;
        int minute;
        int second;
        String stringTime;
        // For example, 3725000 ms gives 3725 s, which becomes 62 min 5 s and then "01:02:05";
        // fractional seconds are dropped.
        second = time / 1000;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        } else {
            minute = 0;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        } else {
            hour = 0;
        }
        stringTime = String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        return stringTime;
    }

    public static String updateTimes(int time) {
        // Truncates to whole seconds with no padding, so 2500 gives "2".
        return time / 1000 + "";
    }

    public static String calcTime(String beginTime, String endTime) {
        try {
            String[] beginArr = beginTime.split(":");
            String[] endArr = endTime.split(":");
            // Fields are subtracted independently with no carry, so "00:01:05" to "00:02:30" gives
            // "00:01:25".
            int hour = Integer.parseInt(endArr[0]) - Integer.parseInt(beginArr[0]);
            int minute = Integer.parseInt(endArr[1]) - Integer.parseInt(beginArr[1]);
            int second = Integer.parseInt(endArr[2]) - Integer.parseInt(beginArr[2]);
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returned when parsing fails, for example with fewer than three fields.
        return "00:00:00";
    }

}
