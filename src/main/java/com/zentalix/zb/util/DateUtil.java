/*
 * Date-text helpers built on one private format method, plus a random eight-digit string and a
 * days-in-month table.
 */
package com.zentalix.zb.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class DateUtil {
    private static final Random random = new Random();

    private static String format(String pattern, Date date) {
        // A new SimpleDateFormat on each call, so no formatter instance is shared between threads;
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Request timestamp, yyyyMMddHHmmss. */
    public static String getTimestamp() {
        return format("yyyyMMddHHmmss", new Date());
    }

    public static String getyyyy_mm_dd() {
        return format("yyyy-MM-dd", new Date());
    }

    public static String getyyyy_MM_dd_HH_mm_ss() {
        return getFormatString(new Date());
    }

    public static String getYYYYMMDDHHMMSS() {
        return getTimestamp();
    }

    /** yyyy-MM-dd HH:mm:ss, which sorts as text. */
    public static String getFormatString(Date date) {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }

    public static String getEightRandomNumber() {
        // nextInt(100000000) gives 0 to 99999999 and %08d pads it, so 42 becomes 00000042 and the
        // text always has eight digits.
        return String.format(Locale.US, "%08d", random.nextInt(100000000));
    }

    public static class LeapYearUtil {
        /** Days in month (1..12) of year. */
        public static int getMonthMaxDay(int year, int month) {
            switch (month) {
            case 2:
                // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
                boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
                return leap ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            // Covers months 1, 3, 5, 7, 8, 10 and 12, and also any value outside 1..12.
            default:
                return 31;
            }
        }
    }
}
