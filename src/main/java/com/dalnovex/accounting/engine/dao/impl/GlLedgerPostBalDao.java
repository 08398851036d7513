package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlLedgerPostBal数据处理类
 */
@Repository
public class GlLedgerPostBalDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlLedgerPostBal";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
