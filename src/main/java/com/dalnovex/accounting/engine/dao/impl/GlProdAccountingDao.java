/*
 * Spring repository bean for the GlProdAccounting namespace, with all data access inherited from
 * BaseDaoSupportAc.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdAccounting数据处理类
 */
@Repository
public class GlProdAccountingDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdAccounting";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
