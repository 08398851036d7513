/*
 * Spring repository for GlErrorLog records, adding nothing beyond the inherited BaseDaoSupportAc
 * operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlErrorLog数据处理类
 */
@Repository
public class GlErrorLogDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlErrorLog";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
