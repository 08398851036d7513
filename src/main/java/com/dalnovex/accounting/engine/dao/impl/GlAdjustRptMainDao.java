package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlAdjustRptMain数据处理类
 */
@Repository
public class GlAdjustRptMainDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAdjustRptMain";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
