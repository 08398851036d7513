/*
 * Provides static helpers for emptiness and equality checks, flag tests, list membership, amount
 * signs, and conversions between dates and yyyyMMdd or yyyy-MM-dd text. Most checks build on
 * isNull, so an empty string, collection, map or object array counts the same as null in nvl,
 * isNullAll and isNotNullAll. A parse failure is raised as the COMMON0001 business exception from
 * Exceptions.
 */
package com.dalnovex.accounting.util;

import com.dalnovex.comet.commons.exception.BusinessException;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 业务通用判断与转换工具
 */
public final class BusiUtil {

    /**
     * 日期字符串格式
     */
    public static final String DATE_FORMAT = "yyyyMMdd";

    /**
     * convertStr2Date picks this pattern when the text contains a '-' after its first character.
     */
    private static final String DATE_FORMAT_DASH = "yyyy-MM-dd";

    private BusiUtil() {
    }

    /**
     * null、空字符串、空集合、空Map、空数组均视为空
     */
    public static boolean isNull(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Only object arrays are checked; a primitive array such as int[] falls through and counts
        // as non-empty.
        if (obj instanceof Object[]) {
            return ((Object[]) obj).length == 0;
        }
        // Any other value counts as present, including a string of spaces, because its length is
        // above zero.
        return false;
    }

    public static boolean isNotNull(Object obj) {
        return !isNull(obj);
    }

    /**
     * 相等判断：同为null相等；日期按时间点、金额按数值比较
     */
    public static boolean isEquals(Object a, Object b) {
        if (a == null || b == null) {
            // Two nulls are equal; one null and one value are not.
            return a == b;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            // compareTo ignores scale, so 1.0 and 1.00 are equal here, whereas BigDecimal.equals
            // would say they differ.
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        // Mixed types fall back to equals, so Integer 1 and Long 1 are not equal.
        return a.equals(b);
    }

    public static boolean isNotEquals(Object a, Object b) {
        return !isEquals(a, b);
    }

    /**
     * 标志是否为Y
     */
    public static boolean isEqualY(String flag) {
        return "Y".equals(flag);
    }

    /**
     * 日期转yyyyMMdd字符串，同convertDate2Str
     */
    public static String convertDateStr(Date date) {
        return convertDate2Str(date);
    }

    /**
     * 日期转yyyyMMdd字符串，null返回null
     */
    public static String convertDate2Str(Date date) {
        if (date == null) {
            return null;
        }
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    /**
     * yyyyMMdd(或yyyy-MM-dd)字符串转日期，空串返回null，格式错误抛出COMMON0001
     */
    public static Date convertStr2Date(String str) {
        if (isNull(str)) {
            return null;
        }
        String text = str.trim();
        // Example: text of the form yyyy-MM-dd selects the dash pattern, and eight digits with no
        // dash select yyyyMMdd.
        SimpleDateFormat format = new SimpleDateFormat(text.indexOf('-') > 0 ? DATE_FORMAT_DASH : DATE_FORMAT);
        // Strict parsing rejects month 13 or day 32 instead of rolling them into the next month.
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            // The message carries the caller's untrimmed text.
            throw Exceptions.createException("COMMON0001", str);
        }
    }

    /**
     * 值为空(同isNull)时取默认值
     */
    public static <T> T nvl(T value, T defaultValue) {
        // An empty string or empty collection is replaced by the default, not only null.
        return isNull(value) ? defaultValue : value;
    }

    /**
     * 文本是否为其中之一
     */
    public static boolean strIn(String value, String[] values) {
        // values must not be null; a null value matches only if the array itself holds a null.
        return Arrays.asList(values).contains(value);
    }

    /**
     * 全部为空(同isNull)
     */
    public static boolean isNullAll(Object... values) {
        for (Object value : values) {
            if (isNotNull(value)) {
                return false;
            }
        }
        // With no arguments the loop never runs, so the result is true; isNotNullAll also returns
        // true for no arguments.
        return true;
    }

    /**
     * 全部非空
     */
    public static boolean isNotNullAll(Object... values) {
        for (Object value : values) {
            if (isNull(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 相差天数 date1 - date2
     */
    public static int diffDays(Date date1, Date date2) {
        // The difference includes the time of day and is truncated toward zero: 36 hours gives 1
        // and minus 36 hours gives -1.
        return (int) TimeUnit.MILLISECONDS.toDays(date1.getTime() - date2.getTime());
    }

    /**
     * 金额的绝对值，null为零
     */
    public static BigDecimal abs(BigDecimal amount) {
        return amount == null ? BigDecimal.ZERO : amount.abs();
    }

    /**
     * 日期按yyyy-MM-dd输出，null返回null
     */
    public static String dateFormat(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 值不在列举的值中
     */
    public static boolean isNotIn(String value, String[] values) {
        return !Arrays.asList(values).contains(value);
    }

    /**
     * 整数转金额
     */
    public static BigDecimal toBigDecimal(long value) {
        return BigDecimal.valueOf(value);
    }

    /**
     * 值是否为其中之一
     */
    public static boolean isIn(String value, String... values) {
        return Arrays.asList(values).contains(value);
    }

    /**
     * yyyyMM字符串转该月第一天，空串返回null，格式错误抛出COMMON0001
     */
    public static Date convertStr3Date(String str) {
        if (isNull(str)) {
            return null;
        }
        // Parsing yyyyMM gives midnight on the first day of that month in the default time zone;
        // strict mode rejects month 13.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
        format.setLenient(false);
        try {
            return format.parse(str.trim());
        } catch (ParseException e) {
            throw Exceptions.createException("COMMON0001", str);
        }
    }

    public static boolean isEqualN(String flag) {
        return "N".equals(flag);
    }

    /**
     * 金额符号：正1、负-1、零或空0
     */
    public static int sign(BigDecimal amount) {
        // signum ignores scale, so 0.00 gives 0.
        return amount == null ? 0 : amount.signum();
    }

    /**
     * 日期输出为yyyyMMdd
     */
    public static String date2String(Date date) {
        return convertDate2Str(date);
    }

    /**
     * 以提示构造业务异常(由调用方抛出)
     */
    public static BusinessException createBusinessException(String message) {
        // The exception is only built and returned; the caller must throw it.
        return new BusinessException(message);
    }
}
