package com.dalnovex.accounting.engine.filetakeout.enums;

/**
 * 卸数文件的种类
 */
public enum FileTakeOutFlagEnum {

    /**
     * 凭证信息：会计日期的总账分录
     */
    VOUCHER_INFO("VOUCHER_INFO", "凭证信息");

    private final String code;
    private final String desc;

    FileTakeOutFlagEnum(String code, String desc) {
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
