package com.dalnovex.accounting.engine.dao.impl;

import org.springframework.stereotype.Repository;

/**
 * BsFileCheckDetail数据处理类
 */
@Repository
public class BsFileCheckDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsFileCheckDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
