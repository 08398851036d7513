/*
 * Provides date arithmetic and formatting on java.util.Date through a Calendar in the default time
 * zone: shifting by days, months or years, finding the start or end of a year, quarter or month,
 * and counting the days or months between two dates. The private add and dayStart helpers do the
 * shared work; dayStart clears the time of day, so every first-day or last-day result is at
 * midnight. getNextDealDate moves a date forward by one period of a frequency code and caps the
 * result at an end date.
 */
package com.dalnovex.accounting.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期计算工具
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * 按格式解析日期，格式为空按yyyyMMdd(或yyyy-MM-dd)，空串返回null，格式错误抛出COMMON0001
     */
    public static Date parse(String text, String pattern) {
        // A null pattern or empty text goes to BusiUtil.convertStr2Date, which returns null for
        // empty text and otherwise picks yyyyMMdd or yyyy-MM-dd.
        if (pattern == null || BusiUtil.isNull(text)) {
            return BusiUtil.convertStr2Date(text);
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Strict mode rejects out-of-range fields instead of rolling them over.
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            throw Exceptions.createException("COMMON0001", text);
        }
    }

    /**
     * 日期加减天数，null返回null
     */
    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    /**
     * 日期加减月数(月末按目标月最后一天)，null返回null
     */
    public static Date addMonths(Date date, int months) {
        // Calendar.add clamps the day, so the 31st plus one month in a 30-day month lands on the
        // 30th.
        return add(date, Calendar.MONTH, months);
    }

    /**
     * 前一日，如下一运行日的前一日即当前运行日
     */
    public static Date getLastDay(Date date) {
        return addDays(date, -1);
    }

    /**
     * 按格式输出日期时间，如yyyy-MM-dd HH:mm:ss.SSSSSS(小数位为秒的小数部分)；
     * 以毫秒数换算，java.sql.Date也可传入
     */
    public static String getDateTime(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        // The value goes through getTime and Instant.ofEpochMilli because java.sql.Date.toInstant
        // throws UnsupportedOperationException.
        LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
        // The source has millisecond precision, so with six S letters the last three digits are
        // always zero, e.g. .123000.
        return dateTime.format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * 当前时间，格式yyyy-MM-dd HH:mm:ss.SSSSSS
     */
    public static String getDateTime() {
        return getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS");
    }

    /**
     * 当前时间按格式输出
     */
    public static String getDateTime(String pattern) {
        return getDateTime(new Date(), pattern);
    }

    /**
     * 所在年第一天(零点)
     */
    public static Date getYearFirstDate(Date date) {
        Calendar calendar = dayStart(date);
        // dayStart runs first, so the result keeps no time of day.
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }

    /**
     * 所在年最后一天(零点)
     */
    public static Date getYearLastDate(Date date) {
        Calendar calendar = dayStart(date);
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        return calendar.getTime();
    }

    /**
     * date must not be null; the calendar uses the default time zone.
     */
    private static Calendar dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * 年份
     */
    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 月份，1至12
     */
    public static int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH counts from 0, so 1 is added to give 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 所在月最后一天(零点)
     */
    public static Date getMonthLastDay(Date date) {
        Calendar calendar = dayStart(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * 两日期相差的天数(前者减后者，按日计)
     */
    public static long diffDays(Date date, Date other) {
        // Both dates are moved to midnight and the quotient is rounded, so a 23- or 25-hour
        // daylight-saving day still counts as one day (25h / 24h = 1.04, which rounds to 1).
        return Math.round((dayStart(date).getTimeInMillis() - dayStart(other).getTimeInMillis()) / 86400000.0);
    }

    /**
     * 两日期相差的月数(前者减后者，按年月计)
     */
    public static int diffMonths(Date date, Date other) {
        // Days are ignored: the last day of one month and the first day of the next give 1.
        return (getYear(date) - getYear(other)) * 12 + getMonth(date) - getMonth(other);
    }

    /**
     * 上一年的同一日
     */
    public static Date getLastYear(Date date) {
        return add(date, Calendar.YEAR, -1);
    }

    /**
     * 下一处理日：按频率(DL日、WK周、MN月、QR季、HY半年、YR年)顺延一期，按月的频率取当月的处理日(day，超出月末取月末)；
     * 不晚于结束日
     */
    public static Date getNextDealDate(Date date, Date endDate, String frequency, Integer day) {
        Date next;
        if ("DL".equals(frequency)) {
            next = addDays(date, 1);
        } else if ("WK".equals(frequency)) {
            next = addDays(date, 7);
        } else {
            // QR gives 3 months, HY 6 and YR 12; MN and any other or null code fall through to 1
            // month.
            int months = "QR".equals(frequency) ? 3 : "HY".equals(frequency) ? 6 : "YR".equals(frequency) ? 12 : 1;
            // Only this branch clears the time of day; the DL and WK results keep the input's
            // time.
            Calendar calendar = dayStart(addMonths(date, months));
            if (day != null) {
                // The day is capped at the month's length: day 31 in a 30-day month gives the
                // 30th.
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
            next = calendar.getTime();
        }
        // A date past endDate is replaced by endDate; a null endDate means no cap.
        return endDate != null && next.after(endDate) ? endDate : next;
    }

    /**
     * A null date gives null instead of an exception; the calendar uses the default time zone.
     */
    private static Date add(Date date, int field, int amount) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /**
     * 当前日期，格式yyyyMMdd
     */
    public static String getDate() {
        return getDateTime("yyyyMMdd");
    }

    /**
     * 所在季度最后一天(零点)
     */
    public static Date getQuarterLastDay(Date date) {
        Calendar calendar = dayStart(date);
        // The day is set to 1 before the month changes, so a 31st moving into a 30-day month
        // cannot roll into the month after it.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The month index is rounded down to its quarter's first month and 2 is added: May (index
        // 4) gives 4/3*3+2 = 5, which is June.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / 3 * 3 + 2);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * 日期加减年数，null返回null
     */
    public static Date addYears(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    /**
     * 上一年最后一天(零点)
     */
    public static Date getLastYearLastDay(Date date) {
        // Goes back one year with Calendar arithmetic, then takes that year's last day at
        // midnight.
        return getYearLastDate(getLastYear(date));
    }

}
