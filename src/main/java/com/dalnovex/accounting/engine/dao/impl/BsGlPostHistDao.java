/*
 * Reads the posting history table through named statements: by reference, by reference segment, by
 * branch and GL code, and for the stop check.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostHist;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * BsGlPostHist数据处理类
 */
@Repository
public class BsGlPostHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlPostHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 参考号的历史记账明细
     */
    public List<BsGlPostHist> selectBatchGlPostHistByReference(String reference) {
        // The reference string itself is the statement parameter.
        return selectList("selectBatchGlPostHistByReference", reference);
    }

    /**
     * 机构(branch)、来源系统(systemId，可空)在记账日期(postDate)参考号位于[segmentStart, segmentEnd]的历史分录
     */
    public List<BsGlPostHist> selectReference(Map<String, Object> param) {
        // The caller's map is passed through with keys branch, systemId (may be null), postDate,
        // segmentStart and segmentEnd.
        return selectList("selectReference", param);
    }

    /**
     * 机构列表(branchList)在会计日期(runDate)记入科目列表(glCodeList)的历史分录
     */
    public List<BsGlPost> selectByBranchGlCode(Map<String, Object> param) {
        // Rows come back typed as BsGlPost, not BsGlPostHist, so callers can treat them like
        // current postings.
        return selectList("selectByBranchGlCode", param);
    }

    /**
     * 机构列表(fmBranchList)在记账日期(postDate)记入科目列表(acSubjectList)的历史分录
     */
    public List<BsGlPost> selectAcctStopCheck(Map<String, Object> param) {
        // Returns BsGlPost rows from the history statement. The map keys are fmBranchList,
        // postDate and acSubjectList.
        return selectList("selectAcctStopCheck", param);
    }
}
