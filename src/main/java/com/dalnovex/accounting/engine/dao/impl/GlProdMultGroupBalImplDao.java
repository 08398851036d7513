/*
 * Implements IGlProdMultGroupBalDao for the GlProdMultGroupBal namespace; its clean method runs
 * the clean delete statement with a null parameter.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.engine.dao.IGlProdMultGroupBalDao;

import org.springframework.stereotype.Repository;

/**
 * GlProdMultGroupBal数据处理类
 */
@Repository
public class GlProdMultGroupBalImplDao extends BaseDaoSupportAc implements IGlProdMultGroupBalDao {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdMultGroupBal";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    @Override
    public void clean() {
        // The int returned by delete is discarded, so callers of clean cannot learn how many rows
        // were removed.
        delete("clean", null);
    }
}
