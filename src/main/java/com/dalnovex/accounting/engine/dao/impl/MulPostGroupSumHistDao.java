/*
 * Returns the MulPostGroupSumHist model's qualified name from getNameSpace; every query it runs is
 * inherited from BaseDaoSupportAc.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulPostGroupSumHist数据处理类
 */
@Repository
public class MulPostGroupSumHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulPostGroupSumHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
