/*
 * Spring repository bean for the GlReserveCalc namespace, relying only on the operations inherited
 * from its base.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlReserveCalc数据处理类
 */
@Repository
public class GlReserveCalcDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlReserveCalc";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
