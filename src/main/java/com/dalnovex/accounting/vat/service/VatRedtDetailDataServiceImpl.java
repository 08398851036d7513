/*
 * Rebuilds the DETAIL rows of the reduction report draft for the run date. It deletes that date's
 * DETAIL rows, then inserts one row per exempt-sale record from the start of the month to the run
 * date. Each row holds the base-currency amount and that amount times the levy rate.
 */
package com.dalnovex.accounting.vat.service;

import com.dalnovex.accounting.dbmodel.BsGlTaxPost;
import com.dalnovex.accounting.dbmodel.GlRptDraftHeader;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.vat.api.VatRedtDetailDataService;
import com.dalnovex.accounting.vat.dao.impl.BsGlTaxPostDao;
import com.dalnovex.accounting.vat.dao.impl.GlRptDraftHeaderDao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 减免税额度明细：本月初至会计日期的免税销售额(税率为0的价税分离记录)，按机构、币种一行，折本位币；
 * 减免税额度 = 免税销售额 × 公共建设征收率
 */
@Service
public class VatRedtDetailDataServiceImpl implements VatRedtDetailDataService {

    @Resource
    private VatRptSupport vatRptSupport;
    @Resource
    private GlStor glStor;
    @Resource
    private BsGlTaxPostDao bsGlTaxPostDao;
    @Resource
    private GlRptDraftHeaderDao glRptDraftHeaderDao;

    @Override
    public void genData() {
        GlSystem glSystem = glStor.getGlSystem();
        // The rate is read before the delete, so a missing levy parameter throws before any
        // existing rows are removed.
        BigDecimal rate = vatRptSupport.levyRate();
        glRptDraftHeaderDao.delete(GlRptDraftHeaderDao.header(VatRptSupport.REDT_RPT_ID, glSystem.getRunDate(), "DETAIL", null, null));
        Map<String, Object> condition = new HashMap<>();
        condition.put("startDate", vatRptSupport.monthStart(glSystem.getRunDate()));
        condition.put("runDate", glSystem.getRunDate());
        List<BsGlTaxPost> sales = bsGlTaxPostDao.selectList("selectExemptSales", condition);
        for (BsGlTaxPost sale : sales) {
            // Converting to base currency throws when the sale's currency has no rate, which
            // leaves the rows inserted so far in place.
            BigDecimal amount = vatRptSupport.toBase(sale.getCcy(), sale.getAmount(), glSystem);
            GlRptDraftHeader key = GlRptDraftHeaderDao.header(VatRptSupport.REDT_RPT_ID, glSystem.getRunDate(), "DETAIL", sale.getBranch(),
                    sale.getCcy());
            // Example: a base amount of 20000.00 at a rate of 0.015 gives 300.00, rounded half up
            // to 2 places.
            glRptDraftHeaderDao.insert(GlRptDraftHeaderDao.row(key, null, amount, amount.multiply(rate).setScale(2, RoundingMode.HALF_UP)));
        }
    }
}
