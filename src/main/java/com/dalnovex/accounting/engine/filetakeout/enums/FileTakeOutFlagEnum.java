/*
 * Names each kind of data unload. Every constant carries a code, which is identical to its
 * constant name in every case, and a Chinese label as its description.
 */
package com.dalnovex.accounting.engine.filetakeout.enums;

/**
 * 卸数文件的种类
 */
public enum FileTakeOutFlagEnum {

    /**
     * 凭证信息：会计日期的总账分录
     */
    VOUCHER_INFO("VOUCHER_INFO", "凭证信息"),

    /** 资产负债表：报表日期的资产负债日报 */
    ASLIPR_INFO("ASLIPR_INFO", "资产负债表"),
    /** 机构信息 */
    BRANCH_INFO("BRANCH_INFO", "机构信息"),
    /** 科目余额表(业务状况表)：报表日期的业务状况 */
    BUSI_SITUATION_INFO("BUSI_SITUATION_INFO", "业务状况表"),
    /** 损益科目：报表日期的利润表 */
    PROFITS_INFO("PROFITS_INFO", "利润表"),
    /** 科目余额：各机构、币种、科目的总账余额 */
    SUBJECT_INFO("SUBJECT_INFO", "科目余额"),
    /** 流水：日期的交易流水 */
    METRIC_INFO("METRIC_INFO", "交易流水"),
    /** FRS交易信息：日期的来源分录，可按机构、系统 */
    FRS_TRAN_INFO("FRS_TRAN_INFO", "FRS交易信息"),
    /** FRS总分核对：日期的总分核对结果，可按机构、系统 */
    FRS_TOTAL_CHECK_INFO("FRS_TOTAL_CHECK_INFO", "FRS总分核对"),
    /** 总账分录(处理结果)：日期的总账分录 */
    GL_POST_INFO("GL_POST_INFO", "总账分录"),
    /** 新资产负债表：卸数表中日期的本行日报、月报(卸数类型01、02) */
    UN_ASLIPR_INFO("UN_ASLIPR_INFO", "新资产负债表"),
    /** 新科目余额表：卸数表中日期的本行日报、月报 */
    UN_BUSI_SITUATION_INFO("UN_BUSI_SITUATION_INFO", "新科目余额表"),
    /** 新利润表：卸数表中日期的本行日报、月报 */
    UN_PROFITS_INFO("UN_PROFITS_INFO", "新利润表"),
    /** 新损益表：卸数表中日期的本行日报、月报 */
    UN_INCOME_INFO("UN_INCOME_INFO", "新损益表"),
    /** 新税金资产负债表：卸数表中日期的多层账(业务单元)日报、月报(卸数类型03、04) */
    UN_TAX_ASLIPR_INFO("UN_TAX_ASLIPR_INFO", "新税金资产负债表"),
    /** 新税金科目余额表：卸数表中日期的多层账日报、月报 */
    UN_TAX_BUSI_SITUATION_INFO("UN_TAX_BUSI_SITUATION_INFO", "新税金科目余额表"),
    /** 新税金利润表：卸数表中日期的多层账日报、月报 */
    UN_TAX_PROFITS_INFO("UN_TAX_PROFITS_INFO", "新税金利润表"),
    /** 新表内部户平衡表：内部户余额 */
    UN_OUTER_BUSI_SITUATION_INFO("UN_OUTER_BUSI_SITUATION_INFO", "新表内部户平衡表"),
    /** 新机构信息 */
    UN_BRANCH_INFO("UN_BRANCH_INFO", "新机构信息"),
    /** 新科目定义表 */
    UN_SUBJECT_INFO("UN_SUBJECT_INFO", "新科目定义表"),
    /** 汇兑特殊业务：日期的结售汇交易 */
    TRANS_EXCHANGE("TRANS_EXCHANGE", "汇兑特殊业务");

    /**
     * The code is the value compared against the flag argument of a file unload. It matches name()
     * for every constant.
     */
    private final String code;
    private final String desc;

    /**
     * Both values are fixed when the constant is created and never change afterwards.
     */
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
