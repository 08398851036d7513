package com.dalnovex.accounting.tax.api;

/**
 * 收入应纳增值税历史服务
 */
public interface IncomeTaxHistService {

    /**
     * 会计日期的价税分离记录按机构、币种、收入科目汇总，登记收入应纳增值税历史
     */
    void getTaxIncomeAcr();
}
