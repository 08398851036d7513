/*
 * Computes, per branch, how far the booked levy falls short of or exceeds the levy in the share
 * report. genReport reads the sum of the branch's BRANCH rows from the share report and of its
 * ACCT rows from the levy report. It then replaces an ADJUST row in base currency under the
 * branch's company. It must run after VatShareDataService has written the BRANCH rows for the run
 * date.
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
 * 共享数据核算调整数：机构分行行的征收额与核算行(ACCT，已入账的征收额)之差，写调整行(ADJUST)：
 * 金额为已入账数，税额为调整数 = 应征收额 - 已入账数
 */
@Service
public class VatShareAdjustTaxAcctService {

    @Resource
    private VatRptSupport vatRptSupport;
    @Resource
    private GlRptDraftHeaderDao glRptDraftHeaderDao;

    /**
     * Loads the system settings into the step context for genReport's run date and base currency.
     */
    public void beforeSegment(StepContext stepContext) {
        vatRptSupport.system(stepContext);
    }

    /**
     * 每个机构重做调整行；既无分行行也无核算行的机构不出行
     */
    public void genReport(StepContext stepContext, List<GlFmBranch> branches) {
        GlSystem glSystem = vatRptSupport.system(stepContext);
        for (GlFmBranch branch : branches) {
            BigDecimal[] share = glRptDraftHeaderDao.sumOfBranch(VatRptSupport.SHARE_RPT_ID, glSystem.getRunDate(), "BRANCH", branch.getBranch());
            BigDecimal[] booked = glRptDraftHeaderDao.sumOfBranch(VatRptSupport.LEVY_RPT_ID, glSystem.getRunDate(), "ACCT", branch.getBranch());
            GlRptDraftHeader key = GlRptDraftHeaderDao.header(VatRptSupport.SHARE_RPT_ID, glSystem.getRunDate(), "ADJUST",
                    branch.getBranch(), glSystem.getBaseCcy());
            GlRptDraftHeader row = null;
            // A row is written when either side exists; a missing side counts as zero.
            if (share != null || booked != null) {
                BigDecimal bookedAmt = booked == null ? BigDecimal.ZERO : booked[1];
                BigDecimal levy = share == null ? BigDecimal.ZERO : share[1];
                // Only the tax totals are used: a share levy of 70 with 60 booked gives amount 60
                // and adjustment 10; with no BRANCH row and 60 booked, the adjustment is -60.
                row = GlRptDraftHeaderDao.row(key, branch.getCompany(), bookedAmt, levy.subtract(bookedAmt));
            }
            // With both sides missing, row stays null and replace leaves no ADJUST row for the
            // branch.
            glRptDraftHeaderDao.replace(key, row);
        }
    }
}
