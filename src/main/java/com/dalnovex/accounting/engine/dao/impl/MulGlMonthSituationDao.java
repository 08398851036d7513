/*
 * Spring repository bean for MulGlMonthSituation that declares no queries and only supplies its
 * model class name.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlMonthSituation数据处理类
 */
@Repository
public class MulGlMonthSituationDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlMonthSituation";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
