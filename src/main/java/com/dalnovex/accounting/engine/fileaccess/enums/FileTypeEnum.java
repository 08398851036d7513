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
    INP("INP", "日间文件"),

    /**
     * 回收利息拆分明细文件
     */
    RECOVERY_INTEREST_SPLIT("RECOVERY_INTEREST_SPLIT", "回收利息拆分明细文件"),

    /**
     * 回收利息拆分汇总文件
     */
    RECOVERY_INTEREST_SPLIT_SUM("RECOVERY_INTEREST_SPLIT_SUM", "回收利息拆分汇总文件"),

    /**
     * 科目总账核对文件
     */
    SUBJECT_TOTAL_CHECK("SUBJECT_TOTAL_CHECK", "科目总账核对文件"),

    /**
     * CST分录明细文件
     */
    EOD_POST_HIST_CST("EOD_POST_HIST_CST", "CST分录明细文件"),

    /**
     * CST分录汇总文件
     */
    EOD_SUM_POST_HIST_CST("EOD_SUM_POST_HIST_CST", "CST分录汇总文件");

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
