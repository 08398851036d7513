/*
 * Existence checks for multi-layer entry summaries (MulGlPostGroup). Both methods run the same
 * countByBranch statement, one with a branch and one with null.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * MulGlPostGroup数据处理类
 */
@Repository
public class MulGlPostGroupDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlPostGroup";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构是否有多层账分录汇总
     */
    public boolean checkMulGroupExistsForSum(String branch) {
        Integer count = selectOne("countByBranch", branch);
        // A null count, when no row comes back, gives false instead of an unboxing error; any
        // positive count gives true.
        return count != null && count > 0;
    }

    /**
     * 是否有多层账分录汇总
     */
    public boolean checkMulGroupExistsForSumAll() {
        Integer count = selectOne("countByBranch", null);
        return count != null && count > 0;
    }
}
