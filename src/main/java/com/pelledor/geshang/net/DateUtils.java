/*
 * Date and time helpers: weekday names to Calendar constants, millisecond durations as mm:ss or
 * hh:mm:ss, and dates in several fixed patterns. formatRelativeTime compares against the static
 * current* fields, which hold today's values only after refreshToday has run.
 */
package com.pelledor.geshang.net;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {
    public static int currentYear;
    public static int currentMonth;
    public static int currentWeek;
    public static int currentDay;

    /**
     * Matches English day names in any letter case to Calendar.SUNDAY (1) through
     * Calendar.SATURDAY (7); any other text returns -1.
     */
    public static int parseWeekday(String weekday) {
        switch (weekday.toLowerCase()) {
            case "sunday":
                return Calendar.SUNDAY;
            case "monday":
                return Calendar.MONDAY;
            case "tuesday":
                return Calendar.TUESDAY;
            case "wednesday":
                return Calendar.WEDNESDAY;
            case "thursday":
                return Calendar.THURSDAY;
            case "friday":
                return Calendar.FRIDAY;
            case "saturday":
                return Calendar.SATURDAY;
            default:
                return -1;
        }
    }

    /**
     * Shows a position and a total together. A total of a day or more is treated as 0, and a total
     * of an hour or more gives both parts an hours field, so 90000 and 3700000 give 00:01:30 /
     * 01:01:40.
     */
    public static String formatDurationPair(int first, int second) {
        boolean hasHours = false;
        if (second >= 86400000) second = 0;
        if (second >= 3600000) hasHours = true;
        return formatDuration(first, hasHours) + " / " + formatDuration(second, hasHours);
    }

    /**
     * Splits milliseconds into hours, minutes and whole seconds, dropping leftover milliseconds;
     * negatives become 00:00. Without hasHours the hours are left out, so 3700000 shows as 01:40.
     */
    public static String formatDuration(int duration, boolean hasHours) {
        int hours, minutes, seconds;

        if (duration < 0) duration = 0;

        hours = duration / 3600000;
        duration -= hours * 3600000;
        minutes = duration / 60000;
        duration -= minutes * 60000;
        seconds = duration / 1000;

        String durationString = String.format("%02d:%02d", minutes, seconds);
        if (hasHours)
            durationString = String.format("%02d:", hours) + durationString;
        return durationString;
    }


    /**
     * Chooses a pattern from the refreshed fields: an earlier year shows the full date. Otherwise,
     * in the current month (the year is not compared again), a day difference of 1 shows 昨天 with
     * the time, 0 or less shows the time only, and anything else shows month, day and time.
     */
    public static String formatRelativeTime(long posTime) {
        SimpleDateFormat formatter;
        GregorianCalendar posCal = new GregorianCalendar();
        posCal.setTimeInMillis(posTime);
        if (posCal.get(Calendar.YEAR) < currentYear) {
            formatter = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA);
        } else if (posCal.get(Calendar.MONTH) == currentMonth && currentDay - posCal.get(Calendar.DATE) <= 1) {
            if (currentDay - posCal.get(Calendar.DATE) == 1) {
                formatter = new SimpleDateFormat("昨天 HH:mm", Locale.CHINA);
            } else {
                formatter = new SimpleDateFormat("HH:mm", Locale.CHINA);
            }
        } else {
            formatter = new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA);
        }
        return formatter.format(new Date(posTime));
    }

    public static String formatDateTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * Must run before formatRelativeTime. Calendar.MONTH is zero-based, the same form that is
     * compared there.
     */
    public static void refreshToday() {
        GregorianCalendar cal = new GregorianCalendar();
        currentYear = cal.get(Calendar.YEAR);
        currentMonth = cal.get(Calendar.MONTH);
        currentWeek = cal.get(Calendar.WEEK_OF_MONTH);
        currentDay = cal.get(Calendar.DATE);
    }

    /**
     * Eight digits, yyyyMMdd, with no separators: the form that ClickStats appends type numbers
     * to.
     */
    public static String formatToday() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(new Date());
    }

    public static String formatYearMonth(long msec) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        return formatter.format(new Date(msec));
    }
}
