/*
 * Looks up one presumed account by its full set of account elements, adding a source branch to the
 * usual keys.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlAcctPresume;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlAcctPresume数据处理类
 */
@Repository
public class GlAcctPresumeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAcctPresume";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 按账户要素(含来源机构)查预估账户
     */
    public GlAcctPresume selectAcctPresume(String branch, String sourceBranch, String ccy, String clientNo, String glCode,
                                           String profitCenter, String seqNo, String company) {
        // Builds the map by hand instead of through acctKeys. It adds sourceBranch and carries no
        // groupClient or systemId, so these eight keys are the whole match set.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("sourceBranch", sourceBranch);
        param.put("ccy", ccy);
        param.put("clientNo", clientNo);
        param.put("glCode", glCode);
        param.put("profitCenter", profitCenter);
        param.put("seqNo", seqNo);
        param.put("company", company);
        return selectOne("selectAcctPresume", param);
    }
}
