/*
 * Repository for per-transaction exchange revaluation registrations. It finds the one entry from
 * an account's last revaluation date that has not yet been reversed, so that it can be reversed
 * before the next revaluation.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlExchangeSettlementDetail;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlExchangeSettlementDetail数据处理类
 */
@Repository
public class GlExchangeSettlementDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlExchangeSettlementDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 账户上次重估日未冲销的逐笔重估登记
     */
    public GlExchangeSettlementDetail queryUnreversal(String glCode, String branch, String ccy, String systemId, String groupClient, Date tranDate) {
        // Five keys identify the account: glCode, branch, ccy, systemId and groupClient. tranDate
        // gives the revaluation date. The statement's result is read through selectOne as a single
        // record.
        Map<String, Object> param = new HashMap<>();
        param.put("glCode", glCode);
        param.put("branch", branch);
        param.put("ccy", ccy);
        param.put("systemId", systemId);
        param.put("groupClient", groupClient);
        param.put("tranDate", tranDate);
        return selectOne("queryUnreversal", param);
    }
}
