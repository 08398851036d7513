/*
 * Binds the balance-sheet source data namespace to the DAO base class and adds no methods of its
 * own.
 */
package com.dalnovex.accounting.report.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * 原总账资产负债报表文件解析入库的源数据处理类
 */
@Repository
public class GlAsliprInfoSourceDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAsliprInfoSource";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
