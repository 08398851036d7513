/*
 * Fetches product-to-subject mapping rows that match a caller-supplied example object.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlProdCodeMapping;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlProdCodeMapping数据处理类
 */
@Repository
public class GlProdCodeMappingDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdCodeMapping";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 按样例(非空字段)查询科目映射
     */
    public List<GlProdCodeMapping> selectAll(GlProdCodeMapping glProdCodeMapping) {
        // Despite the name selectAll, results depend on which example fields the caller fills.
        return selectList(glProdCodeMapping);
    }
}
