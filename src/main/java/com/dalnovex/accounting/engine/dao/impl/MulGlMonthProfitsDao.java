/*
 * Spring repository bean for MulGlMonthProfits that declares no queries and only supplies its
 * model class name.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlMonthProfits数据处理类
 */
@Repository
public class MulGlMonthProfitsDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlMonthProfits";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
