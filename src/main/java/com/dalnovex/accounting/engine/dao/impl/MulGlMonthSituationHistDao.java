/*
 * Returns the MulGlMonthSituationHist model's qualified name from getNameSpace; this class
 * declares no queries, and all data access comes from BaseDaoSupportAc.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlMonthSituationHist数据处理类
 */
@Repository
public class MulGlMonthSituationHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlMonthSituationHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
