/*
 * Binds the GlAsliprInfoHist namespace to the base DAO and uses only the inherited operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlAsliprInfoHist数据处理类
 */
@Repository
public class GlAsliprInfoHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAsliprInfoHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
