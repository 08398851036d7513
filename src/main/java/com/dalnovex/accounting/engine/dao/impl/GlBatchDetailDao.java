/*
 * Reads reconciliation batch details for a list of reference numbers.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlBatchDetail;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlBatchDetail数据处理类
 */
@Repository
public class GlBatchDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBatchDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 参考号列表(referenceList)的对账明细
     */
    public List<GlBatchDetail> getBatchDetailByReferenceList(Map<String, Object> param) {
        // The caller's map supplies the list under referenceList, and any other keys in the map
        // are passed to the statement as well.
        return selectList("getBatchDetailByReferenceList", param);
    }
}
