package com.dalnovex.accounting.report.api;

import com.dalnovex.accounting.dbmodel.GlAsliprInfoOld;

import java.util.List;

/**
 * 原总账资产负债报表数据
 */
public interface AsliprInfoOldService {

    /**
     * 批量登记
     */
    void insertAddBatch(List<GlAsliprInfoOld> rows);
}
