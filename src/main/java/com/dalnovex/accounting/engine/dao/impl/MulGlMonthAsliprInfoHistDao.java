/*
 * Spring repository bean for MulGlMonthAsliprInfoHist with no queries of its own; it only returns
 * the model class name from getNameSpace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlMonthAsliprInfoHist数据处理类
 */
@Repository
public class MulGlMonthAsliprInfoHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlMonthAsliprInfoHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
