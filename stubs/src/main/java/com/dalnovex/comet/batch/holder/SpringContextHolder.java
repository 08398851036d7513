// Stand-in for the maker's batch engine: looks step beans up by name or type.
package com.dalnovex.comet.batch.holder;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SpringContextHolder implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    /** The bean of that name, or null when there is none. */
    @SuppressWarnings("unchecked")
    public static <T> T getBean(String name) {
        return context.containsBean(name) ? (T) context.getBean(name) : null;
    }

    public static <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }
}
