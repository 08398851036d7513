package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlSystem;

import org.springframework.stereotype.Repository;

/**
 * GlSystem数据处理类
 */
@Repository
public class GlSystemDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSystem";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 查询系统日期（系统参数表只有一行）
     *
     * @return 系统参数
     */
    public GlSystem getDate() {
        return selectOne(new GlSystem());
    }
}
