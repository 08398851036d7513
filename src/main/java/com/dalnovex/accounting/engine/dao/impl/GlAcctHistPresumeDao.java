/*
 * Maintains presumed account history. It deletes a segment's backup before a rerun, reads an
 * account's rows from a transaction date within one accounting period, and writes back a row's
 * balances.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlAcctHistPresume;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlAcctHistPresume数据处理类
 */
@Repository
public class GlAcctHistPresumeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAcctHistPresume";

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
     * 账户自交易日期起在会计期间内的历史
     */
    public List<GlAcctHistPresume> selectOldAcctPresume(Long internalKey, Date tranDate, String periodNo) {
        // periodNo confines the rows to one accounting period, whereas GlAcctHistDao.selectOldAcct
        // filters by branch instead.
        Map<String, Object> param = new HashMap<>();
        param.put("internalKey", internalKey);
        param.put("tranDate", tranDate);
        param.put("periodNo", periodNo);
        return selectList("selectOldAcctPresume", param);
    }

    /**
     * 按账户与备份日期更新历史的余额
     */
    public int updateOldGlAcctHistPresume(GlAcctHistPresume glAcctHistPresume) {
        // An inherited entity-based update, so the passed object itself identifies the row by
        // account and backup date.
        return update(glAcctHistPresume);
    }
}
