package com.dalnovex.accounting.report.api;

import com.dalnovex.accounting.dbmodel.GlIncomeStatementSource;

import java.util.List;

/**
 * 原总账利润明细表文件解析入库的源数据
 */
public interface IncomeStatementSourceService {

    /**
     * 批量登记
     */
    void insertAddBatch(List<GlIncomeStatementSource> rows);
}
