/*
 * Binds the adjustment definition namespace to the base DAO and adds no custom queries.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlAdjustDef数据处理类
 */
@Repository
public class GlAdjustDefDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAdjustDef";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
