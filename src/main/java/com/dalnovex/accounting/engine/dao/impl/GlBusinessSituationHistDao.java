/*
 * Supplies the GlBusinessSituationHist namespace to the inherited data-access operations and
 * declares no queries of its own.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlBusinessSituationHist数据处理类
 */
@Repository
public class GlBusinessSituationHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBusinessSituationHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
