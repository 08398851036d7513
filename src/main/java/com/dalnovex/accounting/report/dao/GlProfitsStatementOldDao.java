/*
 * Repository that reads GlProfitsStatementOld rows under its own mapper namespace; selectByBranch
 * builds a query-by-example entity and passes it to the inherited selectList.
 */
package com.dalnovex.accounting.report.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;
import com.dalnovex.accounting.dbmodel.GlProfitsStatementOld;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 原总账损益表数据处理类
 */
@Repository
public class GlProfitsStatementOldDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProfitsStatementOld";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构在报表日期的原总账报表行
     */
    public List<GlProfitsStatementOld> selectByBranch(String branch, Date reportDate) {
        // Only branch and report date are filled in; every other field of the example stays null.
        GlProfitsStatementOld example = new GlProfitsStatementOld();
        example.setBranch(branch);
        example.setReportDate(reportDate);
        return selectList(example);
    }
}
