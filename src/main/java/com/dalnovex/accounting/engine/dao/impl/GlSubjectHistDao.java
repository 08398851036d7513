/*
 * Spring repository for GlSubjectHist that reads the subject versions in effect on an accounting
 * date through one named statement, with no state of its own.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlSubjectHist;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlSubjectHist数据处理类
 */
@Repository
public class GlSubjectHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSubjectHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 会计日期在用的科目版本(起始日不晚于、终止日不早于会计日期)
     */
    public List<GlSubjectHist> getGlSubjetHist(Date runDate) {
        // The run date is the only parameter; any comparison against the start and end dates is
        // done by the named statement.
        return selectList("getGlSubjetHist", runDate);
    }
}
