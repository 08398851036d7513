package com.dalnovex.accounting.engine.api;

import com.dalnovex.accounting.dbmodel.GlProdSubjectChange;

import java.util.List;

/**
 * 按产品类型的科目变更
 */
public interface IChangeSubjectByProd {

    /**
     * 生效日期已到(不晚于会计日期)、未处理的按产品科目变更
     */
    List<GlProdSubjectChange> getDealData();

    /**
     * 产品类型的总账余额明细由原科目改记新科目
     */
    void changeSubjectByLedger(GlProdSubjectChange glProdSubjectChange);
}
