/*
 * Spring repository for multi-level summary accounts (MulGlAcctSum). It lists a branch's summary
 * accounts for a set of subject codes and sums their debit and credit balances over account key
 * elements. Both methods build a fresh HashMap for a named select.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.MulGlAcctSum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * MulGlAcctSum数据处理类
 */
@Repository
public class MulGlAcctSumDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlAcctSum";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构下科目列表的多层账汇总账户
     */
    public List<MulGlAcctSum> getMulGlAcctSumWithBranchAndCodes(String branch, List<String> glCodes) {
        // The glCodes list goes in as one map value; an empty list reaches the statement
        // unchanged.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("glCodes", glCodes);
        return selectList("getMulGlAcctSumWithBranchAndCodes", param);
    }

    /**
     * 多层账账户要素下科目列表的汇总借贷余额合计
     */
    public MulGlAcctSum mulSumDrCrByGlCodes(String branch, String businessUnit, String glCode, String profitCenter, String company, String groupClient, String seqNo, List<String> glCodes) {
        // Arguments are in the same order as MulGlAcctDao.mulDrCrByGlCodes, which keeps the two
        // balance lookups interchangeable at call sites.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("businessUnit", businessUnit);
        param.put("glCode", glCode);
        param.put("profitCenter", profitCenter);
        param.put("company", company);
        param.put("groupClient", groupClient);
        param.put("seqNo", seqNo);
        param.put("glCodes", glCodes);
        // A single aggregate row is expected, carried back as a MulGlAcctSum.
        return selectOne("mulSumDrCrByGlCodes", param);
    }
}
