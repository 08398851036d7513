package com.dalnovex.accounting.report.api;

import com.dalnovex.accounting.dbmodel.GlAsliprInfoError;

import java.util.List;

/**
 * 原总账资产负债报表文件解析错误数据
 */
public interface AsliprInfoErrorService {

    /**
     * 批量登记
     */
    void insertAddBatch(List<GlAsliprInfoError> rows);
}
