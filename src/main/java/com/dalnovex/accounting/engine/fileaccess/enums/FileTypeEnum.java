package com.dalnovex.accounting.engine.fileaccess.enums;

/**
 * 文件的业务类型
 */
public enum FileTypeEnum {

    /**
     * 日终文件
     */
    EOD("EOD", "日终文件"),

    /**
     * 日间文件
     */
    INP("INP", "日间文件");

    private final String code;
    private final String desc;

    FileTypeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
