/*
 * Two adjustment statuses. Each code equals its constant name and carries a Chinese label; getCode
 * gives the value that is stored or compared.
 */
package com.dalnovex.accounting.engine.fileaccess.enums;

/**
 * 调账报表的调账状态
 */
public enum AdjustStatusEnum {

    /**
     * 已复核(待入账或已入账的调账)
     */
    C("C", "已复核"),

    /**
     * 冲正(自动冲正的调账)
     */
    R("R", "冲正");

    private final String code;
    private final String desc;

    AdjustStatusEnum(String code, String desc) {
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
