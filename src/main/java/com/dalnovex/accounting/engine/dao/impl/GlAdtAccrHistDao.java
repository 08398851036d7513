/*
 * Binds the GlAdtAccrHist namespace to the base DAO and relies only on the inherited operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlAdtAccrHist数据处理类
 */
@Repository
public class GlAdtAccrHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAdtAccrHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
