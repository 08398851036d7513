/*
 * Spring repository for GlErrorTranHist records, adding nothing beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlErrorTranHist数据处理类
 */
@Repository
public class GlErrorTranHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlErrorTranHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
