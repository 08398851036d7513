/*
 * Reads from the BsSubjectBalanceCheck namespace the source systems whose total balance check did
 * not match.
 */
package com.dalnovex.accounting.engine.repository;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 合计余额表对账结果
 */
@Repository
public class SubjectTotalCheckRepo extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsSubjectBalanceCheck";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 会计日期对账不平(比对标志N)的来源系统
     */
    public List<String> selectStcNotOk() {
        // The statement takes no parameter, and each result is one source system id.
        return selectList("selectStcNotOk");
    }
}
