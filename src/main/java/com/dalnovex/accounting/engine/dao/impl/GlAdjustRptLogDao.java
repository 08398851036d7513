/*
 * Supplies the adjustment report log namespace to the base DAO and declares no queries of its own.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlAdjustRptLog数据处理类
 */
@Repository
public class GlAdjustRptLogDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAdjustRptLog";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
