/*
 * Finds one product-code-to-posting mapping through a named statement, using the caller's mapping
 * object as both filter and parameter.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlProdCodePostMapping;

import org.springframework.stereotype.Repository;

/**
 * GlProdCodePostMapping数据处理类
 */
@Repository
public class GlProdCodePostMappingDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdCodePostMapping";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 按样例的非空字段(业务产品及科目或交易类别)查询一条映射，无则返回null
     */
    public GlProdCodePostMapping selectProdCodePostMappingData(GlProdCodePostMapping mapping) {
        // The result is read as a single object, so the filled fields should identify at most one
        // mapping.
        return selectOne("selectProdCodePostMappingData", mapping);
    }
}
