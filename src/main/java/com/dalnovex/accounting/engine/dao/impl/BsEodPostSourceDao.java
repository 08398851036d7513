/*
 * Clears the card-system end-of-day posting details for one accounting date, on top of the base
 * DAO's generic operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import java.util.Date;

import org.springframework.stereotype.Repository;

/**
 * BsEodPostSource(卡系统日终会计分录明细)数据处理类
 */
@Repository
public class BsEodPostSourceDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsEodPostSource";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除会计日期的记录
     */
    public int deleteByDate(Date runDate) {
        // The bare Date is the statement parameter.
        return delete("deleteByDate", runDate);
    }
}
