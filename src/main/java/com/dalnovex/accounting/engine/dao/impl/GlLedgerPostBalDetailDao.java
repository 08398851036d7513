/*
 * Repository for ledger balance details. It reads all details of one branch and moves the details
 * of a changed product type from the old GL code to the new one.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlLedgerPostBalDetail;
import com.dalnovex.accounting.dbmodel.GlProdSubjectChange;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlLedgerPostBalDetail数据处理类
 */
@Repository
public class GlLedgerPostBalDetailDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlLedgerPostBalDetail";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构的余额明细
     */
    public List<GlLedgerPostBalDetail> selectByBranch(String branch) {
        // An example with only branch set selects every detail row of that branch, across all
        // currencies and GL codes.
        GlLedgerPostBalDetail example = new GlLedgerPostBalDetail();
        example.setBranch(branch);
        return selectList(example);
    }

    /**
     * 产品类型的余额明细由原科目改记新科目
     */
    public int updateGlCodeByProdChange(GlProdSubjectChange glProdSubjectChange) {
        // The whole GlProdSubjectChange object is the parameter, so the statement reads the
        // product type and the old and new codes from it; the int result of the update is
        // returned.
        return update("updateGlCodeByProdChange", glProdSubjectChange);
    }
}
