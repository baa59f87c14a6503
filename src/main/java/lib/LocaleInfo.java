/*
 * Converts yyyymmdd ints to and from Calendar and formats them in the device locale. Every date
 * operation goes through toCalendar, does its arithmetic with Calendar, and comes back through
 * fromCalendar. Calendar's month is 0-based, which split and fromCalendar shift by one.
 */
package lib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Device locale and calendar dates. A date is an int yyyymmdd, e.g. 20240315.
 */
public class LocaleInfo {

    public static class DateParts {
        public int year;
        public int month;   // 0-based
        public int day;
    }

    /** Monday and Sunday of a week. */
    public static class WeekRange {
        public int start;
        public int end;
    }

    public static String getCode () {
        return Locale.getDefault().toString();
    }

    public static int today () {
        return fromCalendar (Calendar.getInstance());
    }

    public static DateParts split (int date) {
        DateParts dp = new DateParts();
        // For example, 20240315 gives year 2024, month 2 (March, 0-based) and day 15.
        dp.year  = date / 10000;
        dp.month = (date / 100) % 100 - 1;
        dp.day   = date % 100;
        return dp;
    }

    public static int getYear (int date) {
        return date / 10000;
    }

    public static int addToDate (int date, int days, int months, int years) {
        // Years are added first, then months, then days, and each step is normalised by Calendar:
        // 20240131 plus one month gives 20240229, with the day clamped to the month's end.
        Calendar c = toCalendar (date);
        c.add (Calendar.YEAR, years);
        c.add (Calendar.MONTH, months);
        c.add (Calendar.DAY_OF_MONTH, days);
        return fromCalendar (c);
    }

    public static void getWeek (int date, WeekRange out) {
        Calendar c = toCalendar (date);
        // Calendar numbers Sunday 1 to Saturday 7, and (d + 5) % 7 maps Monday to 0 and Sunday to
        // 6; for Sunday, (1 + 5) % 7 = 6 days are stepped back.
        int fromMonday = (c.get (Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add (Calendar.DAY_OF_MONTH, -fromMonday);
        out.start = fromCalendar (c);
        // Six days after Monday is the Sunday that ends the week.
        c.add (Calendar.DAY_OF_MONTH, 6);
        out.end = fromCalendar (c);
    }

    public static String formatMonth (int date) {
        return format (date, "MMMM yyyy");
    }

    public static String formatDayMonth (int date) {
        return format (date, "d MMM");
    }

    public static String formatShortDate (int date) {
        return format (date, "EEE d MMM");
    }

    public static String formatLongDate (int date) {
        return format (date, "EEE d MMM yyyy");
    }

    private static String format (int date, String pattern) {
        // Month and weekday names come from the default locale, and a new formatter is built on
        // every call.
        return new SimpleDateFormat (pattern, Locale.getDefault()).format (toCalendar (date).getTime());
    }

    private static Calendar toCalendar (int date) {
        DateParts dp = split (date);
        Calendar c = Calendar.getInstance();
        // clear() drops the current time of day, so the Calendar holds midnight of the given date
        // only.
        c.clear();
        // The Calendar is lenient, so out-of-range parts roll over: day 32 of January becomes 1
        // February.
        c.set (dp.year, dp.month, dp.day);
        return c;
    }

    private static int fromCalendar (Calendar c) {
        return c.get (Calendar.YEAR) * 10000 + (c.get (Calendar.MONTH) + 1) * 100 + c.get (Calendar.DAY_OF_MONTH);
    }
}
