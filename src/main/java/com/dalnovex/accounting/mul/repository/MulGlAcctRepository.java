/*
 * Runs two named mapped statements for multi-book accounts of income and expense subjects: one
 * returns account rows and one returns balances grouped by business unit, branch, currency and
 * company.
 */
package com.dalnovex.accounting.mul.repository;

import com.dalnovex.accounting.dbmodel.MulGlAcct;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 多账套账户数据处理类
 */
@Repository
public class MulGlAcctRepository extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlAcct";

    /**
     * Supplies the namespace that the base class pairs with statement ids such as
     * selectMulGlAcctsIEGL.
     */
    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 损益类(表内外类型I、E)科目的多账套账户
     */
    public List<MulGlAcct> selectMulGlAcctsIEGL() {
        // There are no parameters; the filter lives entirely in the mapped statement.
        return selectList("selectMulGlAcctsIEGL");
    }

    /**
     * 损益类科目的多账套账户余额，按业务单元、机构、币种、法人汇总
     */
    public List<MulGlAcct> selectMulAcctsIEGLGroup() {
        return selectList("selectMulAcctsIEGLGroup");
    }
}
