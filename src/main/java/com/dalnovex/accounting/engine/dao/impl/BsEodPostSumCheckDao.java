/*
 * Binds the inherited generic operations to the end-of-day summary check mapper namespace, with no
 * extra queries.
 */
package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BsEodPostSumCheck(日终会计分录汇总核对)数据处理类
 */
@Repository
public class BsEodPostSumCheckDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsEodPostSumCheck";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
