package com.dalnovex.accounting.report.api;

import com.dalnovex.accounting.dbmodel.GlProfitsStatementOld;

import java.util.List;

/**
 * 原总账利润表数据
 */
public interface ProfitsStatementOldService {

    /**
     * 批量登记
     */
    void insertAddBatch(List<GlProfitsStatementOld> rows);
}
