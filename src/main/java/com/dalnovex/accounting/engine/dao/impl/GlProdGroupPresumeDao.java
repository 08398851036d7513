/*
 * Spring repository bean for the GlProdGroupPresume namespace, adding nothing beyond the inherited
 * operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlProdGroupPresume数据处理类
 */
@Repository
public class GlProdGroupPresumeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdGroupPresume";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
