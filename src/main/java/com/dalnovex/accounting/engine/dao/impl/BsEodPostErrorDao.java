/*
 * Clears the card-system end-of-day posting failure details for one accounting date, on top of the
 * base DAO's generic operations.
 */
package com.dalnovex.accounting.engine.dao.impl;

import java.util.Date;

import org.springframework.stereotype.Repository;

/**
 * BsEodPostError(卡系统日终会计分录并账失败明细)数据处理类
 */
@Repository
public class BsEodPostErrorDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsEodPostError";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除会计日期的记录
     */
    public int deleteByDate(Date runDate) {
        // The Date itself is the statement parameter, not a map.
        return delete("deleteByDate", runDate);
    }
}
