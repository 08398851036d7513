/*
 * Registers a repository bean for the GlParameter namespace; every operation callers use on it
 * comes from the base class.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlParameter数据处理类
 */
@Repository
public class GlParameterDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlParameter";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
