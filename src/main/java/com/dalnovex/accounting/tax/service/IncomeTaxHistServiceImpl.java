/*
 * Rebuilds the income VAT history for the system run date. The sumTaxIncomeAcr query produces the
 * summed rows, rows already stored for that date are deleted, and the new ones are inserted, all
 * inside one transaction.
 */
package com.dalnovex.accounting.tax.service;

import com.dalnovex.accounting.dbmodel.GlIncomeTaxHist;
import com.dalnovex.accounting.engine.dao.impl.GlIncomeTaxHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.tax.api.IncomeTaxHistService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 收入应纳增值税历史：会计日期的价税分离记录(bs_gl_tax_post，冲正的除外)按机构、币种、收入科目、税金科目汇总
 * 收入与税额(贷方为正)，重跑时先删除当日的历史
 */
@Service
public class IncomeTaxHistServiceImpl implements IncomeTaxHistService {

    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlIncomeTaxHistDao glIncomeTaxHistDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void getTaxIncomeAcr() {
        Date runDate = glSystemDao.getDate().getRunDate();
        Map<String, Object> param = new HashMap<>();
        param.put("runDate", runDate);
        List<GlIncomeTaxHist> incomeTaxHists = glIncomeTaxHistDao.selectList("sumTaxIncomeAcr", param);
        GlIncomeTaxHist old = new GlIncomeTaxHist();
        old.setTranDate(runDate);
        // Deleting by tranDate before inserting lets a rerun for the same date replace its history
        // instead of adding duplicates; a failure rolls the delete back.
        glIncomeTaxHistDao.delete(old);
        glIncomeTaxHistDao.insertAddBatch(incomeTaxHists);
    }
}
