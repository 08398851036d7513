/*
 * Business types of exchanged files. Each code equals its constant name, so valueOf(code) returns
 * the constant. Detail and summary types are separate constants, and two naming forms join them: a
 * _SUM suffix, as with SUBJECT_AMOUNT_DAY, or SUM_ after EOD_, as with EOD_POST and EOD_SUM_POST.
 * The enum stores no link between the two, so a caller passes both types, as
 * SumFileAccessService.fileCheck takes them.
 */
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
     * 科目金额：当日文件及其汇总文件
     */
    SUBJECT_AMOUNT_DAY("SUBJECT_AMOUNT_DAY", "科目金额当日明细文件"),
    /**
     * Summary type for SUBJECT_AMOUNT_DAY, named by the _SUM suffix.
     */
    SUBJECT_AMOUNT_DAY_SUM("SUBJECT_AMOUNT_DAY_SUM", "科目金额当日汇总文件"),

    /**
     * 科目金额：当前(精细化前)文件及其汇总文件
     */
    SUBJECT_AMOUNT_BEFORE("SUBJECT_AMOUNT_BEFORE", "科目金额当前明细文件"),
    /**
     * Summary type for SUBJECT_AMOUNT_BEFORE; the pair is passed together to fileCheck.
     */
    SUBJECT_AMOUNT_BEFORE_SUM("SUBJECT_AMOUNT_BEFORE_SUM", "科目金额当前汇总文件"),

    /**
     * 科目金额：精细化后(年末)文件及其汇总文件
     */
    SUBJECT_AMOUNT_AFTER("SUBJECT_AMOUNT_AFTER", "科目金额精细化后明细文件"),
    /**
     * Summary type for SUBJECT_AMOUNT_AFTER, named by the same _SUM suffix.
     */
    SUBJECT_AMOUNT_AFTER_SUM("SUBJECT_AMOUNT_AFTER_SUM", "科目金额精细化后汇总文件"),

    /**
     * 科目金额：税务(季末、年末)文件及其汇总文件
     */
    SUBJECT_AMOUNT_TAX("SUBJECT_AMOUNT_TAX", "科目金额税务明细文件"),
    /**
     * Summary type for SUBJECT_AMOUNT_TAX, named by the _SUM suffix.
     */
    SUBJECT_AMOUNT_TAX_SUM("SUBJECT_AMOUNT_TAX_SUM", "科目金额税务汇总文件"),

    /**
     * 科目总账核对文件及其汇总文件
     */
    SUBJECT_TOTAL_CHECK("SUBJECT_TOTAL_CHECK", "科目总账核对明细文件"),
    /**
     * Summary type for SUBJECT_TOTAL_CHECK; SubjectTotalCheckFileAccess takes in only detail files
     * whose check against it set the complete flag to Y.
     */
    SUBJECT_TOTAL_CHECK_SUM("SUBJECT_TOTAL_CHECK_SUM", "科目总账核对汇总文件"),

    /**
     * 卸数：科目余额信息
     */
    SUBJECT_BAL_INFO("SUBJECT_BAL_INFO", "科目余额信息"),

    /**
     * 卸数：科目金额(日发生额)信息
     */
    SUBJECT_AMOUNT_INFO("SUBJECT_AMOUNT_INFO", "科目金额信息"),

    /**
     * 免税信贷明细文件
     */
    EOD_VAT_REL("EOD_VAT_REL", "免税信贷明细文件"),

    /**
     * 免税信贷汇总文件
     */
    EOD_SUM_VAT_REL("EOD_SUM_VAT_REL", "免税信贷汇总文件"),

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
