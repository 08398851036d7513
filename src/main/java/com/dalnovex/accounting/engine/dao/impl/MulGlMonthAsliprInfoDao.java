/*
 * Spring repository bean for MulGlMonthAsliprInfo that declares no queries and only supplies its
 * model class name.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlMonthAsliprInfo数据处理类
 */
@Repository
public class MulGlMonthAsliprInfoDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlMonthAsliprInfo";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
