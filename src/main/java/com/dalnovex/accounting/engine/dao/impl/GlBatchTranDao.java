/*
 * Binds the GlBatchTran namespace to the base DAO and declares nothing beyond getNameSpace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlBatchTran数据处理类
 */
@Repository
public class GlBatchTranDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBatchTran";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
