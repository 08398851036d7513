/*
 * Spring repository for GlErrorAccountPostHist records, with no queries beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlErrorAccountPostHist数据处理类
 */
@Repository
public class GlErrorAccountPostHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlErrorAccountPostHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
