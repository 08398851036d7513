/*
 * Spring repository bean for the GlProdElementChange namespace, relying only on the operations
 * inherited from its base.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdElementChange数据处理类
 */
@Repository
public class GlProdElementChangeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdElementChange";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
