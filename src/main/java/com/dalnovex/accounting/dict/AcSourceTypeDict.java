/*
 * Holds a single posting source type code, GL, with its description, exposed through read-only
 * getters like the other dictionaries.
 */
package com.dalnovex.accounting.dict;

/**
 * 分录来源类型
 */
public enum AcSourceTypeDict {

    SOURCE_TYPE_GL("GL", "总账自生成");

    private final String sourceType;
    private final String desc;

    AcSourceTypeDict(String sourceType, String desc) {
        this.sourceType = sourceType;
        this.desc = desc;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getDesc() {
        return desc;
    }
}
