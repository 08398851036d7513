package com.dalnovex.accounting.report.api;

import com.dalnovex.accounting.dbmodel.GlIncomeStatementError;

import java.util.List;

/**
 * 原总账利润明细表文件解析错误数据
 */
public interface IncomeStatementErrorService {

    /**
     * 批量登记
     */
    void insertAddBatch(List<GlIncomeStatementError> rows);
}
