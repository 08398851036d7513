/*
 * Reads adjustment parameters through a namespace-bound DAO that has one filtered list query.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlAdjustParam;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlAdjustParam数据处理类
 */
@Repository
public class GlAdjustParamDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAdjustParam";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 项目编号在列表中、状态为给定状态的调账参数
     */
    public List<GlAdjustParam> selectGlAdjustParam(Map<String, Object> param) {
        // The caller builds the map, so its keys for the project number list and the status must
        // match the names the statement reads.
        return selectList("selectGlAdjustParam", param);
    }
}
