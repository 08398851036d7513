/*
 * Spring repository for GlIntraAcctHist records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlIntraAcctHist数据处理类
 */
@Repository
public class GlIntraAcctHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlIntraAcctHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
