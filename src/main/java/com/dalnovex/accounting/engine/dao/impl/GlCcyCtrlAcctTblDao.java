/*
 * Repository that returns the currency control rows whose next revaluation date equals the given
 * accounting date.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlCcyCtrlAcctTbl;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlCcyCtrlAcctTbl数据处理类
 */
@Repository
public class GlCcyCtrlAcctTblDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlCcyCtrlAcctTbl";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 下次重估日为会计日期的重估控制
     */
    public List<GlCcyCtrlAcctTbl> queryReValue(Date runDate) {
        // The run date is passed directly as the only parameter of statement queryReValue, with no
        // wrapping map.
        return selectList("queryReValue", runDate);
    }
}
