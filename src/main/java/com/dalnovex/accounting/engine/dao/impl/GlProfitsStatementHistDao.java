/*
 * Spring repository for the GlProfitsStatementHist namespace; it declares no methods beyond
 * supplying that namespace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProfitsStatementHist数据处理类
 */
@Repository
public class GlProfitsStatementHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProfitsStatementHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
