/*
 * Reads subject balance check records through a namespace-bound DAO whose one custom query returns
 * checks by comparison result.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.BsSubjectBalanceCheck;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * BsSubjectBalanceCheck数据处理类
 */
@Repository
public class BsSubjectBalanceCheckDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsSubjectBalanceCheck";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 核对日期(recordDate)比对标志为equalFlag的科目余额核对；未给来源系统时为全部系统
     */
    public List<BsSubjectBalanceCheck> getErrorCheck(BsSubjectBalanceCheck bsSubjectBalanceCheck) {
        // The entity serves as the filter object, so callers set recordDate, equalFlag and, if
        // wanted, a source system on it before calling.
        return selectList("selectErrorCheck", bsSubjectBalanceCheck);
    }
}
