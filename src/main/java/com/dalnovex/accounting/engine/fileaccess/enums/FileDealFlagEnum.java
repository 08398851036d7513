/*
 * Four processing flows for subject amount files. Each code equals its constant name, so
 * lower-casing the code gives the narrative suffix; for example, TAX gives
 * SUBJECT_AMOUNT_ACCESS_EOD_tax.
 */
package com.dalnovex.accounting.engine.fileaccess.enums;

/**
 * 科目金额文件的处理流程(文件种类)：接入的数据与错误按此区分，入账分录的摘要为SUBJECT_AMOUNT_ACCESS_EOD_加其小写
 */
public enum FileDealFlagEnum {

    /**
     * 当日文件
     */
    DAY("DAY", "当日"),

    /**
     * 当前(精细化前)文件
     */
    BEFORE("BEFORE", "精细化前"),

    /**
     * 精细化后(年末)文件
     */
    AFTER("AFTER", "精细化后"),

    /**
     * 税务(季末、年末)文件
     */
    TAX("TAX", "税务");

    private final String code;
    private final String desc;

    FileDealFlagEnum(String code, String desc) {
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
