/*
 * Reads the transaction headers of a batch and writes back one group's processing result within
 * that batch.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlBatchHeaderGroup;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlBatchHeaderGroup数据处理类
 */
@Repository
public class GlBatchHeaderGroupDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBatchHeaderGroup";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 批次(batchNo)的交易头
     */
    public List<GlBatchHeaderGroup> selectByBatchNo(Map<String, Object> param) {
        return selectList("selectByBatchNo", param);
    }

    /**
     * 回写批次中一个组别的交易头的处理结果
     */
    public int updateByBatchNo(GlBatchHeaderGroup headerGroup) {
        // The entity carries both the batch number and group that pick the rows and the result
        // values written to those rows.
        return update("updateByBatchNo", headerGroup);
    }
}
