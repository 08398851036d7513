/*
 * Spring repository bean for MulGlMonthProfitsHist with no queries of its own; it only returns the
 * model class name from getNameSpace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlMonthProfitsHist数据处理类
 */
@Repository
public class MulGlMonthProfitsHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlMonthProfitsHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
