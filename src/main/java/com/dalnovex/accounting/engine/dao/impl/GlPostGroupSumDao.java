/*
 * Maintains posting summary rows per branch: two existence checks on countByBranch, three deletes
 * that clear unprocessed summaries before a segment run, two selects and a status update used when
 * rolling summaries into summary accounts. Methods taking typed arguments build a fresh HashMap on
 * each call, so the key strings written here must match the names the statements read.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlPostGroupSum;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        // Null reaches countByBranch unchanged, the same pattern as the all-branch check in
        // GlPostGroupDao.
        Integer count = selectOne("countByBranch", null);
        return count != null && count > 0;
    }

    /**
     * 删除机构按上级科目汇总的本机构未处理汇总
     */
    public int deleteBeforeSegmentGlGatherBranchSumCodeStep(Date nextRunDate, String branch) {
        // The keys nextRunDate and branch are the statement's parameter names; renaming either
        // here without the statement breaks the delete.
        Map<String, Object> param = new HashMap<>();
        param.put("nextRunDate", nextRunDate);
        param.put("branch", branch);
        return delete("deleteBeforeSegmentGlGatherBranchSumCodeStep", param);
    }

    /**
     * 删除汇总机构下级机构按上级科目汇总的未处理汇总
     */
    public int deleteBeforeSegmentGlGatherSumBranchSumCodeStep(Date nextRunDate, String branch) {
        Map<String, Object> param = new HashMap<>();
        param.put("nextRunDate", nextRunDate);
        param.put("branch", branch);
        return delete("deleteBeforeSegmentGlGatherSumBranchSumCodeStep", param);
    }

    /**
     * 删除机构汇总到上级机构的未处理汇总
     */
    public int deleteBeforeSegmentSourceBranchSumCodeStep(Date nextRunDate, String branch, String sumBranch) {
        // Adds sumBranch next to branch, so this delete can tell the source branch from the branch
        // it is summed into; null arguments are put into the map as given.
        Map<String, Object> param = new HashMap<>();
        param.put("nextRunDate", nextRunDate);
        param.put("branch", branch);
        param.put("sumBranch", sumBranch);
        return delete("deleteBeforeSegmentSourceBranchSumCodeStep", param);
    }

    /**
     * 机构在会计日期及以前状态为status的汇总
     */
    public List<GlPostGroupSum> selectByConditionForUpdGlAcctSum(Date runDate, String status, String branch) {
        // Keys are runDate, status and branch; the status update below takes runDate and branch
        // with the same meaning, so selecting rows and then marking them should use identical
        // values.
        Map<String, Object> param = new HashMap<>();
        param.put("runDate", runDate);
        param.put("status", status);
        param.put("branch", branch);
        return selectList("selectByConditionForUpdGlAcctSum", param);
    }

    /**
     * 汇总机构从下级机构汇总来的原科目汇总
     */
    public List<GlPostGroupSum> selectByGlCodeAndBranchNotEqualsSourceBranch(Date nextRunDate, String branch) {
        // Keyed by nextRunDate, unlike the status select above, which takes runDate.
        Map<String, Object> param = new HashMap<>();
        param.put("nextRunDate", nextRunDate);
        param.put("branch", branch);
        return selectList("selectByGlCodeAndBranchNotEqualsSourceBranch", param);
    }

    /**
     * 机构会计日期及以前的汇总置为已入汇总账户
     */
    public int updateStatusForUpdGlAcctSumStep(Date runDate, String branch) {
        Map<String, Object> param = new HashMap<>();
        param.put("runDate", runDate);
        param.put("branch", branch);
        // Returns the inherited update's int result without checking it.
        return update("updateStatusForUpdGlAcctSumStep", param);
    }
}
