/*
 * Registers a repository bean for the GlReserveDefine namespace; it adds nothing beyond the base
 * class.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlReserveDefine数据处理类
 */
@Repository
public class GlReserveDefineDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlReserveDefine";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
