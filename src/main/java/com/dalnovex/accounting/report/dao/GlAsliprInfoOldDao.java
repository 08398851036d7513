/*
 * Reads rows from the old balance-sheet report for one branch and report date by building an
 * example object and querying by it. All other operations are inherited from the DAO base class.
 */
package com.dalnovex.accounting.report.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;
import com.dalnovex.accounting.dbmodel.GlAsliprInfoOld;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 原总账资产负债报表数据处理类
 */
@Repository
public class GlAsliprInfoOldDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAsliprInfoOld";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构在报表日期的原总账报表行
     */
    public List<GlAsliprInfoOld> selectByBranch(String branch, Date reportDate) {
        // Only branch and report date are set on the example; both are placed on it exactly as
        // given, including null.
        GlAsliprInfoOld example = new GlAsliprInfoOld();
        example.setBranch(branch);
        example.setReportDate(reportDate);
        return selectList(example);
    }
}
