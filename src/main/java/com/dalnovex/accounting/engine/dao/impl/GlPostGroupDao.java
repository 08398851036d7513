/*
 * Reads daily posting summary rows: one list used for building multi-level ledgers and two
 * existence checks that share the countByBranch statement, one given a branch and one given null.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlPostGroup;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlPostGroup数据处理类
 */
@Repository
public class GlPostGroupDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlPostGroup";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 交易日期(runDate)的分录日汇总，供生成多层账
     */
    public List<GlPostGroup> getGlPostGroupForMul(Map<String, Object> param) {
        return selectList("getGlPostGroupForMul", param);
    }

    /**
     * 机构是否有分录日汇总
     */
    public boolean checkGroupExistsForSum(String branch) {
        // A null count is read as zero, so the check is false unless the statement returns a
        // positive number.
        Integer count = selectOne("countByBranch", branch);
        return count != null && count > 0;
    }

    /**
     * 是否有分录日汇总
     */
    public boolean checkGroupExistsForSumAll() {
        // Passing null gives the same statement no branch value; whether that counts every branch
        // depends on how the statement handles a null parameter.
        Integer count = selectOne("countByBranch", null);
        return count != null && count > 0;
    }
}
