/*
 * DAO bound to the GlFlatPlateTran namespace that adds nothing beyond the operations inherited
 * from BaseDaoSupportAc.
 */
package com.dalnovex.accounting.foreign.exchange.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * GlFlatPlateTran数据处理类
 */
@Repository
public class GlFlatPlateTranDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlFlatPlateTran";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
