// Stand-in for the scheduler's executor SDK: the string attributes of a step or of one of its segments.
package com.dalnovex.sonic.executor.api.model;

import java.util.Map;

public class Attributes {

    private final Map<String, String> attributeMap;

    public Attributes(Map<String, String> attributeMap) {
        this.attributeMap = attributeMap;
    }

    public Map<String, String> getAttributeMap() {
        return attributeMap;
    }

    @Override
    public String toString() {
        return String.valueOf(attributeMap);
    }
}
