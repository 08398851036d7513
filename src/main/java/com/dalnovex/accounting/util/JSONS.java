/*
 * Converts between objects and JSON text through one shared Jackson ObjectMapper that ignores
 * unknown properties and uses the default time zone. Jackson processing errors are rethrown as
 * IllegalArgumentException, so callers need no checked-exception handling.
 */
package com.dalnovex.accounting.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * JSON转换工具：日期按本地时区，忽略未知字段
 */
public final class JSONS {

    /**
     * An ObjectMapper is thread-safe once configured, so one instance serves all calls.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setTimeZone(TimeZone.getDefault());

    private JSONS() {
    }

    /**
     * 对象转JSON文本；字符串视为已是JSON文本，原样返回
     */
    public static String toJSONString(Object obj) {
        // A String is returned as-is, so "abc" is not wrapped in quotes.
        if (obj instanceof String) {
            return (String) obj;
        }
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static <T> List<T> parseArray(String text, TypeReference<List<T>> type) {
        return parse(text, type);
    }

    public static <K, V> Map<K, V> parseMap(String text, TypeReference<Map<K, V>> type) {
        return parse(text, type);
    }

    /**
     * The TypeReference keeps the generic element types, so list elements and map values come out
     * as the requested classes rather than plain maps.
     */
    private static <T> T parse(String text, TypeReference<T> type) {
        try {
            return MAPPER.readValue(text, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
