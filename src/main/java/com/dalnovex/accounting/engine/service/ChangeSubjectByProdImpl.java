/*
 * Supplies the product subject changes due for processing and applies each one to the ledger
 * balance details. getDealData gives selectDealData the system run date. Each change it returns is
 * then passed to changeSubjectByLedger, which leaves the update to the ledger balance detail DAO.
 */
package com.dalnovex.accounting.engine.service;

import com.dalnovex.accounting.dbmodel.GlProdSubjectChange;
import com.dalnovex.accounting.engine.api.IChangeSubjectByProd;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerPostBalDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdSubjectChangeDao;
import com.dalnovex.accounting.manager.GlStor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 按产品类型的科目变更(变更类型1)
 */
@Service
public class ChangeSubjectByProdImpl implements IChangeSubjectByProd {

    @Resource
    private GlProdSubjectChangeDao glProdSubjectChangeDao;
    @Resource
    private GlStor glStor;
    @Resource
    private GlLedgerPostBalDetailDao glLedgerPostBalDetailDao;

    @Override
    public List<GlProdSubjectChange> getDealData() {
        Map<String, Object> param = new HashMap<>();
        // The run date is read at call time, so which changes are due follows the current
        // accounting date.
        param.put("runDate", glStor.getGlSystem().getRunDate());
        return glProdSubjectChangeDao.selectList("selectDealData", param);
    }

    @Override
    public void changeSubjectByLedger(GlProdSubjectChange glProdSubjectChange) {
        glLedgerPostBalDetailDao.updateGlCodeByProdChange(glProdSubjectChange);
    }
}
