package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlAdjustRptDetail数据处理类
 */
@Repository
public class GlAdjustRptDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAdjustRptDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
