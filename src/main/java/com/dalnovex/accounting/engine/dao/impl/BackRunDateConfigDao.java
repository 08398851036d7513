/*
 * Binds the inherited generic operations to the BackRunDateConfig mapper namespace, with no extra
 * queries.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BackRunDateConfig数据处理类
 */
@Repository
public class BackRunDateConfigDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BackRunDateConfig";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
