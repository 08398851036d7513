/*
 * Spring repository bean for MulGlIncomeStatHist that declares no queries and only supplies its
 * model class name.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlIncomeStatHist数据处理类
 */
@Repository
public class MulGlIncomeStatHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlIncomeStatHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
