package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlTransferDef数据处理类
 */
@Repository
public class GlTransferDefDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTransferDef";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
