/*
 * Spring repository bean for GlTranHistBak with no queries of its own; it only returns the model
 * class name from getNameSpace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlTranHistBak数据处理类
 */
@Repository
public class GlTranHistBakDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTranHistBak";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
