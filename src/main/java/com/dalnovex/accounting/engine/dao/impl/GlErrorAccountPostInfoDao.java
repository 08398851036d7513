/*
 * Spring repository for GlErrorAccountPostInfo records, with no queries beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlErrorAccountPostInfo数据处理类
 */
@Repository
public class GlErrorAccountPostInfoDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlErrorAccountPostInfo";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
