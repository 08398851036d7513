/*
 * Spring repository for GlLedgerAcctBal records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlLedgerAcctBal数据处理类
 */
@Repository
public class GlLedgerAcctBalDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlLedgerAcctBal";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
