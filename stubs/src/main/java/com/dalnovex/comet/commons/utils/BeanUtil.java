// Stand-in for the maker's common library: turns SQL rows into beans, a column BASE_TABLE_NAME or base_table_name filling the
// property baseTableName, a bean into a map of its properties, and one bean's properties onto another.
package com.dalnovex.comet.commons.utils;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

public final class BeanUtil {

    private BeanUtil() {
    }

    public static <T> List<T> mapToBean(List<Map<String, Object>> rows, Class<T> type) {
        return mapToBean(rows, type, false);
    }

    /** As above; when strict, a column that fills no property of the bean is an error instead of being skipped. */
    public static <T> List<T> mapToBean(List<Map<String, Object>> rows, Class<T> type, boolean strict) {
        List<T> beans = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            T bean = BeanUtils.instantiateClass(type);
            BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
            row.forEach((column, value) -> {
                String property = camel(column);
                if (wrapper.isWritableProperty(property)) {
                    wrapper.setPropertyValue(property, value);
                } else if (strict) {
                    throw new IllegalArgumentException("column " + column + " fills no property of " + type.getName());
                }
            });
            beans.add(bean);
        }
        return beans;
    }

    /** Copies the source's properties onto the target. */
    public static void copy(Object source, Object target) {
        BeanUtils.copyProperties(source, target);
    }

    private static String camel(String column) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char ch : column.toLowerCase().toCharArray()) {
            if (ch == '_') {
                upper = sb.length() > 0;
            } else {
                sb.append(upper ? Character.toUpperCase(ch) : ch);
                upper = false;
            }
        }
        return sb.toString();
    }

    /** The bean's readable properties by name; an empty map for null. */
    public static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> map = new HashMap<>();
        if (bean != null) {
            BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
            for (PropertyDescriptor descriptor : wrapper.getPropertyDescriptors()) {
                if (!"class".equals(descriptor.getName()) && wrapper.isReadableProperty(descriptor.getName())) {
                    map.put(descriptor.getName(), wrapper.getPropertyValue(descriptor.getName()));
                }
            }
        }
        return map;
    }
}
