/*
 * Binds the GlBatchDetailGroup namespace to the base DAO and relies on the inherited operations
 * alone.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlBatchDetailGroup数据处理类
 */
@Repository
public class GlBatchDetailGroupDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBatchDetailGroup";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
