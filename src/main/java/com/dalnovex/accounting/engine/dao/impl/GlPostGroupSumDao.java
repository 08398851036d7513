package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * GlPostGroupSum数据处理类
 */
@Repository
public class GlPostGroupSumDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlPostGroupSum";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构是否有分录汇总
     */
    public boolean checkGroupSumExistsForSum(String branch) {
        Integer count = selectOne("countByBranch", branch);
        return count != null && count > 0;
    }

    /**
     * 是否有分录汇总
     */
    public boolean checkGroupSumExistsForSumAll() {
        Integer count = selectOne("countByBranch", null);
        return count != null && count > 0;
    }
}
