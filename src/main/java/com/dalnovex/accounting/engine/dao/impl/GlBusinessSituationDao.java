/*
 * Binds the GlBusinessSituation namespace to the base DAO and uses only the inherited operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlBusinessSituation数据处理类
 */
@Repository
public class GlBusinessSituationDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBusinessSituation";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
