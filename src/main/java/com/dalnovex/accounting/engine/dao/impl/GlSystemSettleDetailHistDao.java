/*
 * Spring repository bean for GlSystemSettleDetailHist with no queries of its own; it only returns
 * the model class name from getNameSpace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlSystemSettleDetailHist数据处理类
 */
@Repository
public class GlSystemSettleDetailHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSystemSettleDetailHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
