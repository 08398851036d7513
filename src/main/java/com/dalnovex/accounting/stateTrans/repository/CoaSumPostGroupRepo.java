/*
 * Gives the roll-up steps named-statement access to the mul_gl_post_group_sum table. Three deletes
 * clear a branch's rows for a date, two selects feed the roll-up from sub-branches and the posting
 * into summary accounts, and one update marks rows as posted. Every call builds its parameters
 * through the same three-key map, so each mapped statement sees tranDate, branch and sumBranch,
 * with sumBranch null where the call has none.
 */
package com.dalnovex.accounting.stateTrans.repository;

import com.dalnovex.accounting.dbmodel.MulGlPostGroupSum;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 多层账归集汇总(mul_gl_post_group_sum)的数据处理类
 */
@Repository
public class CoaSumPostGroupRepo extends BaseDaoSupportAc {
    /**
     * Namespace returned by getNameSpace to the base DAO; the statement ids used below are looked
     * up under it.
     */
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlPostGroupSum";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 清除机构在交易日期由本机构分录汇总归集到上级科目的行
     */
    public int deleteBeforeSegmentBranchSumCodeStep(Date tranDate, String branch) {
        return delete("deleteBeforeSegmentBranchSumCodeStep", param(tranDate, branch, null));
    }

    /**
     * 清除机构在交易日期归集到上级机构sumBranch的行
     */
    public int deleteBeforeSegmentSumBranch(Date tranDate, String branch, String sumBranch) {
        return delete("deleteBeforeSegmentSumBranch", param(tranDate, branch, sumBranch));
    }

    /**
     * 清除机构在交易日期由下级机构归集的汇总再归集到上级科目的行
     */
    public int deleteBeforeSegmentSumBranchSumCodeStep(Date tranDate, String branch) {
        return delete("deleteBeforeSegmentSumBranchSumCodeStep", param(tranDate, branch, null));
    }

    /**
     * 机构在交易日期前由下级机构归集来的原科目汇总(未入账)
     */
    public List<MulGlPostGroupSum> selectFromSubBranches(Date tranDate, String branch) {
        return selectList("selectFromSubBranches", param(tranDate, branch, null));
    }

    /**
     * 机构在交易日期及以前未入汇总账户的归集汇总
     */
    public List<MulGlPostGroupSum> selectOpenForAcctSum(Date tranDate, String branch) {
        return selectList("selectOpenForAcctSum", param(tranDate, branch, null));
    }

    /**
     * 机构在交易日期及以前的归集汇总置为已入汇总账户
     */
    public int updateStatusPosted(Date tranDate, String branch) {
        return update("updateStatusPosted", param(tranDate, branch, null));
    }

    /**
     * All three keys are always put, even when null, so a statement can test sumBranch for null
     * instead of for a missing key. A capacity of 4 holds the three entries without a resize at
     * the default load factor.
     */
    private static Map<String, Object> param(Date tranDate, String branch, String sumBranch) {
        Map<String, Object> param = new HashMap<>(4);
        param.put("tranDate", tranDate);
        param.put("branch", branch);
        param.put("sumBranch", sumBranch);
        return param;
    }
}
