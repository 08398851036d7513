/*
 * Returns the MulGlPostHist model's qualified name from getNameSpace; every query it runs is
 * inherited from BaseDaoSupportAc.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlPostHist数据处理类
 */
@Repository
public class MulGlPostHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlPostHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
