/*
 * Spring repository for GlErrorLedgerInfo records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlErrorLedgerInfo数据处理类
 */
@Repository
public class GlErrorLedgerInfoDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlErrorLedgerInfo";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
