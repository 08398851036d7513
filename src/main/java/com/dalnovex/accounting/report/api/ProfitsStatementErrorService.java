package com.dalnovex.accounting.report.api;

import com.dalnovex.accounting.dbmodel.GlProfitsStatementError;

import java.util.List;

/**
 * 原总账利润表文件解析错误数据
 */
public interface ProfitsStatementErrorService {

    /**
     * 批量登记
     */
    void insertAddBatch(List<GlProfitsStatementError> rows);
}
