/*
 * Spring repository for multi-level summary account history (MulGlAcctSumHist). It lists history
 * rows from a transaction date, sums balances on a backup date over subject codes, and deletes a
 * segment's backup before a rerun. The map-based lookups build a new HashMap on each call.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.MulGlAcctSumHist;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * MulGlAcctSumHist数据处理类
 */
@Repository
public class MulGlAcctSumHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlAcctSumHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 按账户要素查多层账汇总账户自交易日期起的历史
     */
    public List<MulGlAcctSumHist> selectOldAcctSumHist(String branch, String glCode, String profitCenter, String seqNo, String company, String groupClient, Date tranDate, String businessUnit) {
        // Eight String and Date arguments land in the map by name. The trailing businessUnit is
        // easy to misplace, because it follows tranDate.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("glCode", glCode);
        param.put("profitCenter", profitCenter);
        param.put("seqNo", seqNo);
        param.put("company", company);
        param.put("groupClient", groupClient);
        param.put("tranDate", tranDate);
        param.put("businessUnit", businessUnit);
        return selectList("selectOldAcctSumHist", param);
    }

    /**
     * 多层账账户要素下科目列表在备份日期的汇总借贷余额合计
     */
    public MulGlAcctSumHist sumDrCrByGlCodes(String branch, String profitCenter, String seqNo, String groupClient, String company, Date backupDate, List<String> glCodes) {
        // The arguments and statement name mirror MulGlAcctHistDao.sumDrCrByGlCodes; only the
        // namespace and result type differ.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("profitCenter", profitCenter);
        param.put("seqNo", seqNo);
        param.put("groupClient", groupClient);
        param.put("company", company);
        param.put("backupDate", backupDate);
        param.put("glCodes", glCodes);
        // A single aggregate row is expected, carried back as a MulGlAcctSumHist.
        return selectOne("sumDrCrByGlCodes", param);
    }

    /**
     * 删除分段区间(cometStart..cometEnd)内备份日期(backupDate)的历史，重跑分段时不重复备份
     */
    public int deleteBeforeSegment(Map<String, Object> param) {
        // The caller's map goes through unchanged, so it must carry the keys the named delete
        // reads. Clearing first lets a rerun of the same segment back up without duplicates.
        return delete("deleteBeforeSegment", param);
    }
}
