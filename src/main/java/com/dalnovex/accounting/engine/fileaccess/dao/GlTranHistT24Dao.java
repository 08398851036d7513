/*
 * Returns the GlTranHistT24 model's qualified name from getNameSpace; the core history source
 * table has no extra queries here, and all access is inherited.
 */
package com.dalnovex.accounting.engine.fileaccess.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * GlTranHistT24(核心系统源表-历史流水)数据处理类
 */
@Repository
public class GlTranHistT24Dao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTranHistT24";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
