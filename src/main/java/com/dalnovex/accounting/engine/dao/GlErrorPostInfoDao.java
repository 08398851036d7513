package com.dalnovex.accounting.engine.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * GlErrorPostInfo数据处理类
 */
@Repository
public class GlErrorPostInfoDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlErrorPostInfo";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
