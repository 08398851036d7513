/*
 * Spring repository for the GlProdAcctBalSource namespace; callers use only the operations it
 * inherits.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdAcctBalSource数据处理类
 */
@Repository
public class GlProdAcctBalSourceDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdAcctBalSource";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
