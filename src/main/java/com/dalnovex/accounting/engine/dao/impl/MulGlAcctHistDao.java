/*
 * Spring repository for multi-level account history (MulGlAcctHist). It clears a segment's backup
 * before a rerun, sums balances over subject codes on a backup date, lists an account's history
 * from a transaction date, and updates one history row. All calls are stateless; the map-based
 * ones build their parameter map afresh on each call.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.MulGlAcctHist;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * MulGlAcctHist数据处理类
 */
@Repository
public class MulGlAcctHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlAcctHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除分段区间(cometStart..cometEnd)内备份日期(runDate)的历史，重跑分段时不重复备份
     */
    public int deleteBeforeSegment(Map<String, Object> param) {
        // The caller's map goes through unchanged, so it must carry the keys the named statement
        // reads. Running this before a segment is backed up again keeps the backup from being
        // written twice.
        return delete("deleteBeforeSegment", param);
    }

    /**
     * 多层账账户要素下科目列表在备份日期的借贷余额合计
     */
    public MulGlAcctHist sumDrCrByGlCodes(String branch, String profitCenter, String seqNo, String groupClient, String company, Date backupDate, List<String> glCodes) {
        // The statement name is the same as the one used in MulGlAcctSumHistDao; only the
        // namespace each class returns differs.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("profitCenter", profitCenter);
        param.put("seqNo", seqNo);
        param.put("groupClient", groupClient);
        param.put("company", company);
        param.put("backupDate", backupDate);
        param.put("glCodes", glCodes);
        // Parameter order here differs from MulGlAcctDao.mulDrCrByGlCodes: there is no glCode or
        // businessUnit, and the backup date comes before the code list.
        return selectOne("sumDrCrByGlCodes", param);
    }

    /**
     * 机构下多层账账户自交易日期起的历史
     */
    public List<MulGlAcctHist> selectOldAcct(Long internalKey, Date tranDate, String branch) {
        // internalKey is a Long while the others are a Date and a String, so this is the one
        // argument the compiler can tell apart.
        Map<String, Object> param = new HashMap<>();
        param.put("internalKey", internalKey);
        param.put("tranDate", tranDate);
        param.put("branch", branch);
        return selectList("selectOldAcct", param);
    }

    /**
     * 按账户与备份日期更新历史的余额
     */
    public int updateOldAcct(MulGlAcctHist mulGlAcctHist) {
        // Uses the inherited example-style update with no statement name, so which columns change
        // depends on the fields set on the passed object.
        return update(mulGlAcctHist);
    }
}
