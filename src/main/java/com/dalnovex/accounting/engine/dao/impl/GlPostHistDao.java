/*
 * Queries historical posting entries by branch and subject lists through two statements, returning
 * the live-entry type GlPost rather than a history type.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlPost;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlPostHist数据处理类
 */
@Repository
public class GlPostHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlPostHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构列表(fmBranchList)在记账日期(postDate)记入科目列表(acSubjectList)的历史分录
     */
    public List<GlPost> selectAcctStopCheck(Map<String, Object> param) {
        // The parameter map is passed as is; this class adds no keys and checks none.
        return selectList("selectAcctStopCheck", param);
    }

    /**
     * 机构列表(branchList)在会计日期(runDate)记入科目列表(glCodeList)的历史分录
     */
    public List<GlPost> selectByBranchGlCode(Map<String, Object> param) {
        // Same statement id as in GlPostDao, but run under this class's history namespace, so
        // callers can reuse one parameter map against both.
        return selectList("selectByBranchGlCode", param);
    }
}
