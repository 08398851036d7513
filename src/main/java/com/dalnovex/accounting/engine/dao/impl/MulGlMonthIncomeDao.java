/*
 * Spring repository bean for MulGlMonthIncome that declares no queries and only supplies its model
 * class name.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlMonthIncome数据处理类
 */
@Repository
public class MulGlMonthIncomeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlMonthIncome";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
