/*
 * Runs the same existence checks as MulGlPostGroupDao, against the MulGlPostGroupSum namespace, so
 * countByBranch here is that namespace's own statement.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlPostGroupSum数据处理类
 */
@Repository
public class MulGlPostGroupSumDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlPostGroupSum";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构是否有多层账分录汇总
     */
    public boolean checkMulSumExistsForSum(String branch) {
        Integer count = selectOne("countByBranch", branch);
        // A null count is read as zero rows, so the check returns false instead of failing on
        // unboxing.
        return count != null && count > 0;
    }

    /**
     * 是否有多层账分录汇总
     */
    public boolean checkMulSumExistsForSumAll() {
        Integer count = selectOne("countByBranch", null);
        return count != null && count > 0;
    }
}
