/*
 * Hands bean-to-map conversion to the shared commons BeanUtil and exposes it under this package's
 * class name.
 */
package com.dalnovex.accounting.util;

import java.util.Map;

/**
 * 实体与Map的转换
 */
public final class BeanUtil {

    private BeanUtil() {
    }

    /**
     * 实体的可读属性按属性名放入Map；null得到空Map
     */
    public static Map<String, Object> BeanToMap(Object bean) {
        return com.dalnovex.comet.commons.utils.BeanUtil.beanToMap(bean);
    }
}
