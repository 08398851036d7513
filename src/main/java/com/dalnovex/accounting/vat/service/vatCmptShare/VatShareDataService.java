/*
 * Writes each branch's share row for the run date from two earlier results: the tax total of its
 * out-tax declaration DETAIL rows and the tax total of its levy-report GL rows. Both must be
 * written before genReport runs. The row is keyed by the branch in base currency and carries the
 * branch's company, which VatShareAdjustBranchDataService later groups by.
 */
package com.dalnovex.accounting.vat.service.vatCmptShare;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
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
 * 共享数据(分行)：机构的销项税额(销项税申报明细之和)及公共建设征收额(总账行)，写分行行(BRANCH)，
 * 法人为系统参数的法人
 */
@Service
public class VatShareDataService {

    @Resource
    private VatRptSupport vatRptSupport;
    @Resource
    private GlRptDraftHeaderDao glRptDraftHeaderDao;

    /**
     * Loads the system settings into the step context for genReport.
     */
    public void beforeSegment(StepContext stepContext) {
        vatRptSupport.system(stepContext);
    }

    /**
     * 每个机构重做分行行；既无申报也无征收的机构不出行
     */
    public void genReport(StepContext stepContext, List<GlFmBranch> branches) {
        GlSystem glSystem = vatRptSupport.system(stepContext);
        for (GlFmBranch branch : branches) {
            BigDecimal[] outTax = glRptDraftHeaderDao.sumOfBranch(VatRptSupport.OUT_TAX_RPT_ID, glSystem.getRunDate(), "DETAIL",
                    branch.getBranch());
            BigDecimal[] levy = glRptDraftHeaderDao.sumOfBranch(VatRptSupport.LEVY_RPT_ID, glSystem.getRunDate(), "GL", branch.getBranch());
            GlRptDraftHeader key = GlRptDraftHeaderDao.header(VatRptSupport.SHARE_RPT_ID, glSystem.getRunDate(), "BRANCH",
                    branch.getBranch(), glSystem.getBaseCcy());
            GlRptDraftHeader row = null;
            // Either source alone is enough for a row, the other counting as zero: out tax 1000
            // with no GL row gives amount 1000 and tax 0.
            if (outTax != null || levy != null) {
                row = GlRptDraftHeaderDao.row(key, branch.getCompany(), outTax == null ? BigDecimal.ZERO : outTax[1],
                        levy == null ? BigDecimal.ZERO : levy[1]);
            }
            // Replacing keeps one BRANCH row per branch across reruns; a null row leaves none.
            glRptDraftHeaderDao.replace(key, row);
        }
    }
}
