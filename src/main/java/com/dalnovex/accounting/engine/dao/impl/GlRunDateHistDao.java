/*
 * Removes run-date history rows through the deleteHistData statement, using the caller's
 * GlRunDateHist object as its parameter.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlRunDateHist;

import org.springframework.stereotype.Repository;

/**
 * GlRunDateHist数据处理类
 */
@Repository
public class GlRunDateHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlRunDateHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除同一会计日期的日切历史
     */
    public int deleteHistData(GlRunDateHist glRunDateHist) {
        // Returns the inherited delete's int result unchanged.
        return delete("deleteHistData", glRunDateHist);
    }
}
