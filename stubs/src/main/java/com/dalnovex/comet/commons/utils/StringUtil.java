// Stand-in for the maker's common library: string checks.
package com.dalnovex.comet.commons.utils;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
