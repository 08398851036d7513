package com.dalnovex.accounting.report.api;

import com.dalnovex.accounting.dbmodel.GlAsliprInfoSource;

import java.util.List;

/**
 * 原总账资产负债报表文件解析入库的源数据
 */
public interface AsliprInfoSourceService {

    /**
     * 批量登记
     */
    void insertAddBatch(List<GlAsliprInfoSource> rows);
}
