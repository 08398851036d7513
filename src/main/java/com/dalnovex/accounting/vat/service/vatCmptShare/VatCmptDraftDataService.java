/*
 * Computes each branch's levy base and levy for the run date and writes them as the levy report's
 * GL row in base currency. beforeSegment loads the system settings and the levy rate into the step
 * context once per segment. For each branch, genReport then sums that branch's DETAIL rows of the
 * out-tax declaration report and multiplies the tax total by the rate. The declaration DETAIL rows
 * must therefore already exist for the run date.
 */
package com.dalnovex.accounting.vat.service.vatCmptShare;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlRptDraftHeader;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.vat.dao.impl.GlRptDraftHeaderDao;
import com.dalnovex.accounting.vat.service.VatRptSupport;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 公共建设征收报表(总账)第一行：机构的计征基数为其会计日期申报的销项税额(销项税申报明细之和)，
 * 征收额 = 计征基数 × 公共建设征收率；写总账行(GL)，本位币
 */
@Service
public class VatCmptDraftDataService {

    /**
     * Step-context key under which the levy rate is kept between beforeSegment and genReport.
     */
    static final String LEVY_RATE = "levyRate";

    @Resource
    private VatRptSupport vatRptSupport;
    @Resource
    private GlRptDraftHeaderDao glRptDraftHeaderDao;

    /**
     * 系统参数及征收率(未设置报错)放入上下文
     */
    public void beforeSegment(StepContext stepContext) {
        vatRptSupport.system(stepContext);
        stepContext.setParam(LEVY_RATE, vatRptSupport.levyRate());
    }

    /**
     * 每个机构重做总账行；无销项税申报的机构不出行
     */
    public void genReport(StepContext stepContext, List<GlFmBranch> branches) {
        GlSystem glSystem = vatRptSupport.system(stepContext);
        // Read from the context rather than looked up again, so every branch in the segment uses
        // one rate.
        BigDecimal rate = stepContext.getParam(LEVY_RATE);
        for (GlFmBranch branch : branches) {
            BigDecimal[] outTax = glRptDraftHeaderDao.sumOfBranch(VatRptSupport.OUT_TAX_RPT_ID, glSystem.getRunDate(), "DETAIL",
                    branch.getBranch());
            GlRptDraftHeader key = GlRptDraftHeaderDao.header(VatRptSupport.LEVY_RPT_ID, glSystem.getRunDate(), "GL", branch.getBranch(),
                    glSystem.getBaseCcy());
            // Only element 1, the tax total, is used: it becomes the amount (levy base) and, times
            // the rate rounded HALF_UP to two places, the tax amount, e.g. 1000.00 at rate 0.025
            // gives 25.00; a null sum makes replace leave no GL row.
            glRptDraftHeaderDao.replace(key, outTax == null ? null
                    : GlRptDraftHeaderDao.row(key, null, outTax[1], outTax[1].multiply(rate).setScale(2, RoundingMode.HALF_UP)));
        }
    }
}
