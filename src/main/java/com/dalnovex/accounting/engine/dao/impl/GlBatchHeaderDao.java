/*
 * Collects reconciliation reference numbers for a source system, transaction date and status.
 */
package com.dalnovex.accounting.engine.dao.impl;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlBatchHeader数据处理类
 */
@Repository
public class GlBatchHeaderDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBatchHeader";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 来源系统、交易日期、状态下的对账参考号
     */
    public List<String> getAllReferencesByCondition(Map<String, Object> param) {
        // Returns bare reference strings rather than header rows, so the statement must select a
        // single column.
        return selectList("getAllReferencesByCondition", param);
    }
}
