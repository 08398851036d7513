package com.dalnovex.accounting.coasummary.api;

import java.util.Date;
import java.util.List;

/**
 * 科目(COA)汇总：会计日期的科目余额汇总与发生额汇总，及其卸数
 */
public interface CoaSummaryService {

    /**
     * 会计日期的机构、币种、科目余额汇总(gl_coa_balance_summary)，汇总前清除该表
     */
    void coaBalanceSummaryProcess();

    /**
     * 会计日期的机构、币种、科目借贷发生额汇总(gl_coa_accrual_summary)
     */
    void coaAccrualSummaryProcess();

    /**
     * 会计日期的科目余额汇总备份到gl_coa_balance_summary_hist
     */
    void backupBalanceSummary();

    /**
     * 卸数表在交易日期(tran_date)的行
     */
    List<Object> getResultByTableName(String tableName, Date tranDate);
}
