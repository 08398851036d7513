// Stand-in for the maker's common library: JSON reading, handed on to Jackson.
package com.dalnovex.comet.commons.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public final class JsonUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtils() {
    }

    public static Map jsonStringToMap(String json) throws IOException {
        return MAPPER.readValue(json, Map.class);
    }

    /** The object of the given type; properties it lacks are skipped. */
    public static <T> T jsonStringToObject(String json, Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }
}
