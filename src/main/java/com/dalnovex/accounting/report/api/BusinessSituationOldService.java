package com.dalnovex.accounting.report.api;

import com.dalnovex.accounting.dbmodel.GlBusinessSituationOld;

import java.util.List;

/**
 * 原总账业务状况表数据
 */
public interface BusinessSituationOldService {

    /**
     * 批量登记
     */
    void insertAddBatch(List<GlBusinessSituationOld> rows);

    /**
     * 登记一行
     */
    void insert(GlBusinessSituationOld row);
}
