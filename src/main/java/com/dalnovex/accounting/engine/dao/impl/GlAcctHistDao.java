/*
 * Works on account history snapshots keyed by backup date. It clears a segment's snapshots before
 * a rerun, sums balances at a backup date and lists snapshots by branch or by subject list. It
 * also reads an account's rows from a transaction date on (selectOldAcct) and updates single rows
 * (updateOldAcct).
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlAcctHist;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlAcctHist数据处理类
 */
@Repository
public class GlAcctHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAcctHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除分段区间(cometStart..cometEnd)内备份日期(runDate)的历史，重跑分段时不重复备份
     */
    public int deleteBeforeSegment(Map<String, Object> param) {
        return delete("deleteBeforeSegment", param);
    }

    /**
     * 账户要素下科目列表在备份日期的借贷余额合计
     */
    public GlAcctHist sumDrCrByGlCodes(String branch, String ccy, String clientNo, String profitCenter, String seqNo, String groupClient, String systemId, String company, Date backupDate, List<String> glCodes) {
        // Uses the same key map as GlAcctDao.sumDrCrByGlCodes plus backupDate, so the sum reflects
        // the balances stored for that date instead of the current ones.
        Map<String, Object> param = acctKeys(branch, ccy, clientNo, profitCenter, seqNo, groupClient, systemId, company);
        param.put("backupDate", backupDate);
        param.put("glCodes", glCodes);
        return selectOne("sumDrCrByGlCodes", param);
    }

    /**
     * 最近备份日期的科目列表(glCodeList)账户
     */
    public List<GlAcct> selectByglCodeList(Map<String, Object> param) {
        // Rows come back typed as GlAcct even though they are read through the history namespace.
        return selectList("selectByglCodeList", param);
    }

    /**
     * 机构列表(branchList)在备份日期(backupDate)的账户
     */
    public List<GlAcctHist> selectByBranchList(Map<String, Object> param) {
        return selectList("selectByBranchList", param);
    }

    /**
     * 机构下账户自交易日期起的历史
     */
    public List<GlAcctHist> selectOldAcct(Long internalKey, Date tranDate, String branch) {
        Map<String, Object> param = new HashMap<>();
        param.put("internalKey", internalKey);
        param.put("tranDate", tranDate);
        param.put("branch", branch);
        return selectList("selectOldAcct", param);
    }

    /**
     * 按账户与备份日期更新历史的余额与发生额
     */
    public int updateOldAcct(GlAcctHist glAcctHist) {
        // Calls the inherited entity-based update, not a named statement, so the entity must carry
        // the account and backup date that identify the row.
        return update(glAcctHist);
    }
}
