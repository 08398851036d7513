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
     * 日终会计分录明细文件
     */
    EOD_POST("EOD_POST", "日终会计分录明细文件"),

    /**
     * 日终会计分录汇总文件
     */
    EOD_SUM_POST("EOD_SUM_POST", "日终会计分录汇总文件"),

    /**
     * 日终会计分录发生额汇总文件(按机构、币种、科目的借贷发生额)
     */
    EOD_POST_AMOUNT_SUM("EOD_POST_AMOUNT_SUM", "日终会计分录发生额汇总文件"),

    /**
     * 卡系统(CRK)日终会计分录明细文件
     */
    EOD_POST_CRK("EOD_POST_CRK", "卡系统(CRK)日终会计分录明细文件"),

    /**
     * 卡系统(CRK)日终会计分录汇总文件
     */
    EOD_SUM_POST_CRK("EOD_SUM_POST_CRK", "卡系统(CRK)日终会计分录汇总文件"),

    /**
     * CST日终会计分录明细文件
     */
    EOD_POST_CST("EOD_POST_CST", "CST日终会计分录明细文件"),

    /**
     * CST日终会计分录汇总文件
     */
    EOD_SUM_POST_CST("EOD_SUM_POST_CST", "CST日终会计分录汇总文件"),

    /**
     * CST日间日终会计分录流水明细文件
     */
    EOD_POST_HIST_CST("EOD_POST_HIST_CST", "CST日间日终会计分录流水明细文件"),

    /**
     * CST日间日终会计分录流水汇总文件
     */
    EOD_SUM_POST_HIST_CST("EOD_SUM_POST_HIST_CST", "CST日间日终会计分录流水汇总文件"),

    /**
     * 免税销售额文件
     */
    EOD_TAX_FREE_SUM("EOD_TAX_FREE_SUM", "免税销售额文件");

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
