/*
 * Spring repository for GlIncomeTaxHist records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlIncomeTaxHist数据处理类
 */
@Repository
public class GlIncomeTaxHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlIncomeTaxHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
