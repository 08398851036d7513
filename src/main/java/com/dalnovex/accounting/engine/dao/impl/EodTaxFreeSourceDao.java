/*
 * Holds tax-free sales source rows for end-of-day work. It adds a delete by accounting date on top
 * of the inherited operations, and the Date is passed straight through as the only parameter.
 */
package com.dalnovex.accounting.engine.dao.impl;

import java.util.Date;

import org.springframework.stereotype.Repository;

/**
 * EodTaxFreeSource(免税销售额)数据处理类
 */
@Repository
public class EodTaxFreeSourceDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.EodTaxFreeSource";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除会计日期的记录
     */
    public int deleteByDate(Date runDate) {
        return delete("deleteByDate", runDate);
    }
}
