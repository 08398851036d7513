/*
 * Reads and clears summary-account history. It finds rows from a transaction date onward either by
 * internal key and branch or by full account elements, sums debits and credits at a backup date,
 * and deletes a segment's snapshot before a rerun.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlAcctSumHist;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlAcctSumHist数据处理类
 */
@Repository
public class GlAcctSumHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAcctSumHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 汇总账户自交易日期起的历史
     */
    public List<GlAcctSumHist> selectOldAcctSum(Long internalKey, Date tranDate, String branch) {
        // Looks up rows by the account's internal key, whereas selectOldAcctSumHist reaches the
        // same kind of rows through the account elements.
        Map<String, Object> param = new HashMap<>();
        param.put("internalKey", internalKey);
        param.put("tranDate", tranDate);
        param.put("branch", branch);
        return selectList("selectOldAcctSum", param);
    }

    /**
     * 按账户要素查汇总账户自交易日期起的历史
     */
    public List<GlAcctSumHist> selectOldAcctSumHist(String branch, String ccy, String clientNo, String glCode, String profitCenter, String seqNo, String company, String groupClient, String systemId, Date tranDate) {
        // The signature keeps the GlAcctSumDao.selectAcctSumWithSystem order with tranDate
        // appended, and both glCode and tranDate are added to the acctKeys map.
        Map<String, Object> param = acctKeys(branch, ccy, clientNo, profitCenter, seqNo, groupClient, systemId, company);
        param.put("glCode", glCode);
        param.put("tranDate", tranDate);
        return selectList("selectOldAcctSumHist", param);
    }

    /**
     * 账户要素下科目列表在备份日期的汇总借贷余额合计
     */
    public GlAcctSumHist sumDrCrByGlCodes(String branch, String ccy, String clientNo, String profitCenter, String seqNo, String groupClient, String systemId, String company, Date backupDate, List<String> glCodes) {
        Map<String, Object> param = acctKeys(branch, ccy, clientNo, profitCenter, seqNo, groupClient, systemId, company);
        param.put("backupDate", backupDate);
        param.put("glCodes", glCodes);
        return selectOne("sumDrCrByGlCodes", param);
    }

    /**
     * 删除分段区间(cometStart..cometEnd)内备份日期(runDate)的历史，重跑分段时不重复备份
     */
    public int deleteBeforeSegment(Map<String, Object> param) {
        return delete("deleteBeforeSegment", param);
    }
}
