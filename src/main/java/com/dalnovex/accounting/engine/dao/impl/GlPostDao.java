/*
 * Reads general-ledger posting entries through named statements: a check for ungrouped entries on
 * a run date, a checksum grouping by source system and record date, two debit-credit imbalance
 * queries and a branch-and-subject filter. Apart from the check, each method passes its parameter
 * map through unchanged, so the caller must fill the keys each statement reads.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlPostGroup;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlPost数据处理类
 */
@Repository
public class GlPostDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlPost";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 会计日期是否有未分组(状态非P)的总账分录
     */
    public boolean checkForGroupGlPostStep(Date runDate) {
        // The count comes back boxed; a null result is treated like zero, so the method returns
        // true only when a positive count is returned.
        Integer count = selectOne("countUngrouped", runDate);
        return count != null && count > 0;
    }

    /**
     * 来源系统在记录日期的分录按机构、币种、客户、科目、法人、利润中心、序号汇总(借正贷负)
     *
     * @param param systemId、recordDate
     */
    public List<GlPostGroup> queryGlPostCheckSum(Map<String, Object> param) {
        // The result list is typed GlPostGroup, the summary model, not GlPost like the other
        // queries in this class.
        return selectList("queryGlPostCheckSum", param);
    }

    /**
     * 机构下一运行日前借贷不平的分录(按系统、渠道流水汇总)
     */
    public List<GlPost> selectForBalance1(Map<String, Object> param) {
        return selectList("selectForBalance1", param);
    }

    /**
     * 机构下一运行日前借贷不平的分录(按币种、日期汇总)
     */
    public List<GlPost> selectForBalance2(Map<String, Object> param) {
        // Takes the same kind of parameter map as selectForBalance1, so a caller can build one map
        // and run both imbalance queries.
        return selectList("selectForBalance2", param);
    }

    /**
     * 机构列表(branchList)在会计日期(runDate)记入科目列表(glCodeList)的分录
     */
    public List<GlPost> selectByBranchGlCode(Map<String, Object> param) {
        return selectList("selectByBranchGlCode", param);
    }
}
