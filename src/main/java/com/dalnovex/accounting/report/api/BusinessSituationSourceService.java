package com.dalnovex.accounting.report.api;

import com.dalnovex.accounting.dbmodel.GlBusinessSituationSource;

import java.util.List;

/**
 * 原总账业务状况表文件解析入库的源数据
 */
public interface BusinessSituationSourceService {

    /**
     * 批量登记
     */
    void insertAddBatch(List<GlBusinessSituationSource> rows);
}
