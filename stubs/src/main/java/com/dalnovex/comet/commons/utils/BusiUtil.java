// Stand-in for the maker's common library: emptiness, equality and date-text checks.
package com.dalnovex.comet.commons.utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

public final class BusiUtil {

    private BusiUtil() {
    }

    /** null, an empty text, collection, map or array. */
    public static boolean isNull(Object value) {
        return value == null
                || value instanceof CharSequence && ((CharSequence) value).length() == 0
                || value instanceof Collection && ((Collection<?>) value).isEmpty()
                || value instanceof Map && ((Map<?, ?>) value).isEmpty()
                || value instanceof Object[] && ((Object[]) value).length == 0;
    }

    public static boolean isNotNull(Object value) {
        return !isNull(value);
    }

    public static boolean isEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isNotEquals(Object a, Object b) {
        return !isEquals(a, b);
    }

    /** The value, or the default where it is empty. */
    public static Object nvl(Object value, Object defaultValue) {
        return isNull(value) ? defaultValue : value;
    }

    /** Whether the text is one of the values. */
    public static boolean strIn(String value, String[] values) {
        return Arrays.asList(values).contains(value);
    }

    /** Whether every value is empty. */
    public static boolean isNullAll(Object... values) {
        return Arrays.stream(values).allMatch(BusiUtil::isNull);
    }

    /** Whether no value is empty. */
    public static boolean isNotNullAll(Object... values) {
        return Arrays.stream(values).allMatch(BusiUtil::isNotNull);
    }

    /** Whether the value equals one of the values. */
    public static boolean isIn(Object value, Object... values) {
        return Arrays.asList(values).contains(value);
    }

    /** yyyyMMdd, or null for no date. */
    public static String convertDate2Str(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyyMMdd").format(date);
    }
}
