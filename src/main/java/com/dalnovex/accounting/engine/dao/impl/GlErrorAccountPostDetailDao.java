/*
 * Spring repository for GlErrorAccountPostDetail records, with no queries beyond the inherited
 * BaseDaoSupportAc operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlErrorAccountPostDetail数据处理类
 */
@Repository
public class GlErrorAccountPostDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlErrorAccountPostDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
