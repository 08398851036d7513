/*
 * Spring repository for GlMonthStampTaxHist records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlMonthStampTaxHist数据处理类
 */
@Repository
public class GlMonthStampTaxHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMonthStampTaxHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
