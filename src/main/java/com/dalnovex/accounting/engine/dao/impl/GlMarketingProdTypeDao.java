/*
 * Spring repository for GlMarketingProdType records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlMarketingProdType数据处理类
 */
@Repository
public class GlMarketingProdTypeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMarketingProdType";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
