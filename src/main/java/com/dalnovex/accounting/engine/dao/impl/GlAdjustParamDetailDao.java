/*
 * Gives the inherited operations the adjustment parameter detail namespace and adds no statements.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlAdjustParamDetail数据处理类
 */
@Repository
public class GlAdjustParamDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAdjustParamDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
