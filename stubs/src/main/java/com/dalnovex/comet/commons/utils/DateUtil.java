// Stand-in for the maker's common library: date formatting and parts.
package com.dalnovex.comet.commons.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtil {

    public static final String DATE_PATTERN = "yyyy-MM-dd";

    private DateUtil() {
    }

    /** yyyy-MM-dd, or null for no date. */
    public static String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    /** The date in the pattern, or null for no date. */
    public static String formatDate(Date date, String pattern) {
        return getDateTime(date, pattern);
    }

    /** The day before. */
    public static Date getLastDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }

    /** The date in the pattern, or null for no date. */
    public static String getDateTime(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The year of the date. */
    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /** The text read in the pattern, or null for no text. */
    public static Date parseDate(String text, String pattern) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("date " + text + " is not " + pattern, e);
        }
    }
}
