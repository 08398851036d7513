/*
 * Binds the GlBusinessUnit namespace to the base DAO and adds nothing beyond getNameSpace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlBusinessUnit数据处理类
 */
@Repository
public class GlBusinessUnitDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBusinessUnit";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
