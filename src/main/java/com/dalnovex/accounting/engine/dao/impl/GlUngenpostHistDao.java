/*
 * Spring repository bean for GlUngenpostHist with no queries of its own; it only returns the model
 * class name from getNameSpace.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlUngenpostHist数据处理类
 */
@Repository
public class GlUngenpostHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlUngenpostHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
