/*
 * Repository for GlProfitsStatementSource rows, bound to its mapper namespace through
 * getNameSpace; deleteAll passes a blank entity to the inherited delete and returns the count that
 * delete reports.
 */
package com.dalnovex.accounting.report.dao;

import com.dalnovex.accounting.dbmodel.GlProfitsStatementSource;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * 原总账利润表文件解析入库的源数据处理类
 */
@Repository
public class GlProfitsStatementSourceDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProfitsStatementSource";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 清空本表
     */
    public int deleteAll() {
        return delete(new GlProfitsStatementSource());
    }
}
