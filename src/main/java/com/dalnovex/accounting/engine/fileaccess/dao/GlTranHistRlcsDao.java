/*
 * Returns the GlTranHistRlcs model's qualified name from getNameSpace; the RLCS transaction source
 * table has no extra queries here, and all access is inherited.
 */
package com.dalnovex.accounting.engine.fileaccess.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * GlTranHistRlcs(RLCS系统源表-交易流水)数据处理类
 */
@Repository
public class GlTranHistRlcsDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTranHistRlcs";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
