/*
 * Spring repository bean for GlTaxExchangeHist with no queries of its own; it only returns the
 * model class name from getNameSpace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlTaxExchangeHist数据处理类
 */
@Repository
public class GlTaxExchangeHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTaxExchangeHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
