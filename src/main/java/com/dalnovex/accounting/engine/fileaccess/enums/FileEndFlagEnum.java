/*
 * End-flag values for file check records. A file waits as N, closes as I, or is marked E on error;
 * each code equals its constant name.
 */
package com.dalnovex.accounting.engine.fileaccess.enums;

/**
 * 文件检查登记(bs_file_check)的结束标志
 */
public enum FileEndFlagEnum {

    /**
     * 待处理
     */
    N("N", "待处理"),

    /**
     * 处理结束
     */
    I("I", "结束"),

    /**
     * 处理有误
     */
    E("E", "错误");

    private final String code;
    private final String desc;

    FileEndFlagEnum(String code, String desc) {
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
