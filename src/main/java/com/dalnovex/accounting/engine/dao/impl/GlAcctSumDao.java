/*
 * Queries summary accounts in three ways: by branch and subject list, by full account elements, or
 * as a debit/credit total over several subjects. The element-based lookups share the acctKeys map
 * used by the other account DAOs.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlAcctSum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlAcctSum数据处理类
 */
@Repository
public class GlAcctSumDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAcctSum";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构下科目列表的汇总账户
     */
    public List<GlAcctSum> getGlAcctSumWithBranchAndCodes(String branch, List<String> glCodes) {
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("glCodes", glCodes);
        return selectList("getGlAcctSumWithBranchAndCodes", param);
    }

    /**
     * 按账户要素查汇总账户
     */
    public GlAcctSum selectAcctSumWithSystem(String branch, String ccy, String clientNo, String glCode, String profitCenter, String seqNo, String company, String groupClient, String systemId) {
        // The parameter order (company, groupClient, systemId) matches
        // GlAcctDao.selectAcctWithSystem, and acctKeys receives the elements reordered.
        Map<String, Object> param = acctKeys(branch, ccy, clientNo, profitCenter, seqNo, groupClient, systemId, company);
        param.put("glCode", glCode);
        return selectOne("selectAcctSumWithSystem", param);
    }

    /**
     * 账户要素下科目列表的汇总借贷余额合计
     */
    public GlAcctSum sumDrCrByGlCodes(String branch, String ccy, String clientNo, String profitCenter, String seqNo, String groupClient, String systemId, String company, List<String> glCodes) {
        // Sums the current summary balances, while GlAcctSumHistDao.sumDrCrByGlCodes gives the
        // same sum as of a backup date.
        Map<String, Object> param = acctKeys(branch, ccy, clientNo, profitCenter, seqNo, groupClient, systemId, company);
        param.put("glCodes", glCodes);
        return selectOne("sumDrCrByGlCodes", param);
    }
}
