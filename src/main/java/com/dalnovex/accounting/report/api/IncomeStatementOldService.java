package com.dalnovex.accounting.report.api;

import com.dalnovex.accounting.dbmodel.GlIncomeStatementOld;

import java.util.List;

/**
 * 原总账利润明细表数据
 */
public interface IncomeStatementOldService {

    /**
     * 批量登记
     */
    void insertAddBatch(List<GlIncomeStatementOld> rows);
}
