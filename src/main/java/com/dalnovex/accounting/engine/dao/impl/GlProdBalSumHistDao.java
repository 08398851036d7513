/*
 * Spring repository for the GlProdBalSumHist namespace, declaring no methods beyond the namespace
 * it supplies.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdBalSumHist数据处理类
 */
@Repository
public class GlProdBalSumHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdBalSumHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
