/*
 * Maps each flattening run to the code stored as the flat type of its transactions. The four
 * flattening services return these same codes.
 */
package com.dalnovex.accounting.foreign.exchange.enums;

/**
 * 平盘方式，代码同平盘交易(gl_flat_plate_tran)的平盘类型
 */
public enum FlatTypeEnum {
    /**
     * 日间(第一次)平盘
     */
    INP("1"),
    /**
     * 日间第二次平盘
     */
    SINP("2"),
    /**
     * 日终平盘
     */
    EOD("3"),
    /**
     * 日终二次平盘
     */
    SEOD("4");

    private final String code;

    FlatTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
