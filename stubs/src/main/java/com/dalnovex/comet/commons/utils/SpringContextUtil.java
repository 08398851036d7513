// Stand-in for the maker's common library: the application context's beans, by name or type.
package com.dalnovex.comet.commons.utils;

import com.dalnovex.comet.batch.holder.SpringContextHolder;

public final class SpringContextUtil {

    private SpringContextUtil() {
    }

    /** The bean of that name, or null when there is none. */
    public static <T> T getBean(String name) {
        return SpringContextHolder.getBean(name);
    }

    public static <T> T getBean(Class<T> type) {
        return SpringContextHolder.getBean(type);
    }
}
