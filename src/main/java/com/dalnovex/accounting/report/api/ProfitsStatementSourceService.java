package com.dalnovex.accounting.report.api;

import com.dalnovex.accounting.dbmodel.GlProfitsStatementSource;

import java.util.List;

/**
 * 原总账利润表文件解析入库的源数据
 */
public interface ProfitsStatementSourceService {

    /**
     * 批量登记
     */
    void insertAddBatch(List<GlProfitsStatementSource> rows);
}
