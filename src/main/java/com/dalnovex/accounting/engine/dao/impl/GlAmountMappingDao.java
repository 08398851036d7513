/*
 * Binds the GlAmountMapping namespace to the base DAO and declares no statement ids of its own.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlAmountMapping数据处理类
 */
@Repository
public class GlAmountMappingDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAmountMapping";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
