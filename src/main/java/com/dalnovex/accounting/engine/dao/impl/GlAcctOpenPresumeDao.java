/*
 * Supplies the presumed account opening namespace to the inherited operations and declares nothing
 * else.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlAcctOpenPresume数据处理类
 */
@Repository
public class GlAcctOpenPresumeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAcctOpenPresume";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
