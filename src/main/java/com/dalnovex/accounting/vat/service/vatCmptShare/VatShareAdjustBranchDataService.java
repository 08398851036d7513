/*
 * Rolls each company's BRANCH rows of the share report into one COMPANY row for the run date. For
 * each company, genReport sums the BRANCH rows carrying that company code. It then replaces the
 * COMPANY row keyed by the company code in base currency. The BRANCH rows written by
 * VatShareDataService must exist first.
 */
package com.dalnovex.accounting.vat.service.vatCmptShare;

import com.dalnovex.accounting.dbmodel.GlCompany;
import com.dalnovex.accounting.dbmodel.GlRptDraftHeader;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.vat.dao.impl.GlRptDraftHeaderDao;
import com.dalnovex.accounting.vat.service.VatRptSupport;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 共享数据(法人)：法人名下各分行行(BRANCH)的销项税额及征收额之和，写法人行(COMPANY，机构为法人代码)
 */
@Service
public class VatShareAdjustBranchDataService {

    @Resource
    private VatRptSupport vatRptSupport;
    @Resource
    private GlRptDraftHeaderDao glRptDraftHeaderDao;

    /**
     * Loads the system settings into the step context, where genReport reads the run date and base
     * currency.
     */
    public void beforeSegment(StepContext stepContext) {
        vatRptSupport.system(stepContext);
    }

    /**
     * 每个法人重做法人行；名下无分行行的法人不出行
     */
    public void genReport(StepContext stepContext, List<GlCompany> companies) {
        GlSystem glSystem = vatRptSupport.system(stepContext);
        for (GlCompany company : companies) {
            // Branch and currency are left null and the company is set, so the sum is taken over
            // that company's BRANCH rows on the run date.
            GlRptDraftHeader example = GlRptDraftHeaderDao.header(VatRptSupport.SHARE_RPT_ID, glSystem.getRunDate(), "BRANCH", null, null);
            example.setCompany(company.getCompany());
            BigDecimal[] sum = glRptDraftHeaderDao.sum(example);
            GlRptDraftHeader key = GlRptDraftHeaderDao.header(VatRptSupport.SHARE_RPT_ID, glSystem.getRunDate(), "COMPANY",
                    company.getCompany(), glSystem.getBaseCcy());
            // Element 0 sums the BRANCH amounts (out tax) and element 1 the tax amounts (levy);
            // the company code is written as both the branch and the company of the row.
            glRptDraftHeaderDao.replace(key, sum == null ? null : GlRptDraftHeaderDao.row(key, company.getCompany(), sum[0], sum[1]));
        }
    }
}
