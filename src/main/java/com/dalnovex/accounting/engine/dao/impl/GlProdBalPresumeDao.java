/*
 * Spring repository bean for the GlProdBalPresume namespace, adding nothing beyond inherited base
 * operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdBalPresume数据处理类
 */
@Repository
public class GlProdBalPresumeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdBalPresume";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
