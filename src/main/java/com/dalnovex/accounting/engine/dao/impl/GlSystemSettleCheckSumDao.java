/*
 * Spring repository bean for GlSystemSettleCheckSum with no queries of its own; it only returns
 * the model class name from getNameSpace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlSystemSettleCheckSum数据处理类
 */
@Repository
public class GlSystemSettleCheckSumDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSystemSettleCheckSum";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
