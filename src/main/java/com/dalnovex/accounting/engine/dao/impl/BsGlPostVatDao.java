/*
 * Saves the split postings bound for core booking and clears them per accounting date, through the
 * base DAO.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.BsGlPostVat;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * BsGlPostVat数据处理类
 */
@Repository
public class BsGlPostVatDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlPostVat";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 保存拆分后送核心记账的分录
     */
    public int saveBsGlPostVat(List<BsGlPostVat> bsGlPostVats) {
        // Inserts one row at a time and returns the summed count. An empty list inserts nothing
        // and returns 0.
        return insertAddBatch(bsGlPostVats);
    }

    /**
     * 删除会计日期(最后修改日期)接入的记录
     */
    public int deleteByDate(Date runDate) {
        // The bare Date is the statement parameter, matched against the last-modified date.
        return delete("deleteByDate", runDate);
    }
}
