/*
 * Repository for ledger posting balances. It reads the balances of one branch for a batch of
 * accounts given by internal key, so that balances can be fetched one chunk at a time.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlLedgerPostBal;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlLedgerPostBal数据处理类
 */
@Repository
public class GlLedgerPostBalDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlLedgerPostBal";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构下一批账户(内部键)的分户账科目余额
     */
    public List<GlLedgerPostBal> selectPostBalForBatch(String branch, Collection<Long> acctInternalKeys) {
        // The key acctInternalKeys takes any Collection, so callers can pass a set or a list; the
        // batch size chosen by the caller bounds the size of the statement's key list.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        param.put("acctInternalKeys", acctInternalKeys);
        return selectList("selectPostBalForBatch", param);
    }
}
