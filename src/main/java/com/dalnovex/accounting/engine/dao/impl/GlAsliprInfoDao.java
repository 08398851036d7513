/*
 * Gives the inherited operations the GlAsliprInfo namespace and defines no extra queries.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlAsliprInfo数据处理类
 */
@Repository
public class GlAsliprInfoDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAsliprInfo";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
