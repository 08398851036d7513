package com.dalnovex.accounting.report.api;

import com.dalnovex.accounting.dbmodel.GlBusinessSituationError;

import java.util.List;

/**
 * 原总账业务状况表文件解析错误数据
 */
public interface BusinessSituationErrorService {

    /**
     * 批量登记
     */
    void insertAddBatch(List<GlBusinessSituationError> rows);
}
