/*
 * Repository for summary foreign-exchange revaluation registrations. It finds the unreversed entry
 * from the last revaluation date for one branch, GL code, system and client group, mirroring the
 * per-transaction lookup in GlExchangeSettlementDetailDao but without currency.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlForeignRevalueDetail;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlForeignRevalueDetail数据处理类
 */
@Repository
public class GlForeignRevalueDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlForeignRevalueDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构、科目、系统、客户群上次重估日未冲销的汇总重估登记
     */
    public GlForeignRevalueDetail getReversalDeTail(String branch, String glCode, String systemId, String groupClient, Date tranDate) {
        // Unlike queryUnreversal there is no ccy key: the summary registration is identified by
        // branch, glCode, systemId and groupClient plus tranDate only.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("glCode", glCode);
        param.put("systemId", systemId);
        param.put("groupClient", groupClient);
        param.put("tranDate", tranDate);
        return selectOne("getReversalDeTail", param);
    }
}
