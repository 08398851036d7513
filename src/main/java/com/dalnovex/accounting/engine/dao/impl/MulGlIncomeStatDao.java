/*
 * Spring repository bean for MulGlIncomeStat that declares no queries and only supplies its model
 * class name.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlIncomeStat数据处理类
 */
@Repository
public class MulGlIncomeStatDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlIncomeStat";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
