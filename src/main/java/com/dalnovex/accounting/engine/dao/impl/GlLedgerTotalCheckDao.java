/*
 * Spring repository for GlLedgerTotalCheck records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlLedgerTotalCheck数据处理类
 */
@Repository
public class GlLedgerTotalCheckDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlLedgerTotalCheck";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
