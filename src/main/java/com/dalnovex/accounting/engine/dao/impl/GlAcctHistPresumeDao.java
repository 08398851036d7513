package com.dalnovex.accounting.engine.dao.impl;

import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlAcctHistPresume数据处理类
 */
@Repository
public class GlAcctHistPresumeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAcctHistPresume";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除分段区间(cometStart..cometEnd)内备份日期(runDate)的历史，重跑分段时不重复备份
     */
    public int deleteBeforeSegment(Map<String, Object> param) {
        return delete("deleteBeforeSegment", param);
    }
}
