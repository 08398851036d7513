/*
 * Spring repository bean for GlSystemSettleSumHist with no queries of its own; it only returns the
 * model class name from getNameSpace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlSystemSettleSumHist数据处理类
 */
@Repository
public class GlSystemSettleSumHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSystemSettleSumHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
