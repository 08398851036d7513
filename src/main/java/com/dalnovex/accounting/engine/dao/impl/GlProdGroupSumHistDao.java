/*
 * Spring repository for the GlProdGroupSumHist namespace; it declares nothing except the namespace
 * it supplies.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdGroupSumHist数据处理类
 */
@Repository
public class GlProdGroupSumHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdGroupSumHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
