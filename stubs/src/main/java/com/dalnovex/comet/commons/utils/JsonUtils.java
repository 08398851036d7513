// Stand-in for the maker's common library: JSON reading, handed on to Jackson.
package com.dalnovex.comet.commons.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public final class JsonUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonUtils() {
    }

    public static Map jsonStringToMap(String json) throws IOException {
        return MAPPER.readValue(json, Map.class);
    }
}
