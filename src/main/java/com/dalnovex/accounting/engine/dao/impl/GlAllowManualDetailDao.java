/*
 * Supplies the GlAllowManualDetail namespace to the inherited data-access operations and adds
 * nothing else.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlAllowManualDetail数据处理类
 */
@Repository
public class GlAllowManualDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAllowManualDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
