/*
 * Repository bean bound to the GlStandardAcct namespace; it declares nothing beyond the namespace
 * it supplies.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlStandardAcct数据处理类
 */
@Repository
public class GlStandardAcctDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlStandardAcct";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
