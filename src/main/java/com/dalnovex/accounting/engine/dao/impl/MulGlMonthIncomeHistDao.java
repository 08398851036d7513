/*
 * Spring repository bean for MulGlMonthIncomeHist that declares no queries and only supplies its
 * model class name.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlMonthIncomeHist数据处理类
 */
@Repository
public class MulGlMonthIncomeHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlMonthIncomeHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
