/*
 * Spring repository for GlLedgerSubjectChange records, with no queries beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlLedgerSubjectChange数据处理类
 */
@Repository
public class GlLedgerSubjectChangeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlLedgerSubjectChange";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
