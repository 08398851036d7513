/*
 * Reads file-check detail registrations by example, on top of the base DAO's generic operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * BsFileCheckDetail数据处理类
 */
@Repository
public class BsFileCheckDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsFileCheckDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 按样例的非空字段查询，空样例为全部
     */
    public List<BsFileCheckDetail> selectAll(BsFileCheckDetail condition) {
        // Delegates to the example-based select, so only non-null fields of condition filter.
        return selectList(condition);
    }
}
