/*
 * Fills the ACCT line of the levy report draft for each branch. beforeSegment has to run first: it
 * reads the GL code list parameter, rejects it when missing or blank, and stores the split codes
 * in the step context for genReport to read back. genReport adds up the actual balances of the
 * base-currency accounts on those codes for each branch. It then replaces that branch's draft line
 * and puts the total in the tax amount.
 */
package com.dalnovex.accounting.vat.service;

import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlRptDraftHeader;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.vat.api.VatCmptDataAcctService;
import com.dalnovex.accounting.vat.dao.impl.GlRptDraftHeaderDao;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 公共建设征收报表(核算)之清单配置表：清单(总账参数vatCmptGlCode，逗号分隔)所列科目在机构的本位币账户余额之和，
 * 即已入账的征收额，写核算行(ACCT)的税额
 */
@Service
public class VatCmptDataAcctServiceImpl implements VatCmptDataAcctService {

    /**
     * Step-context key under which beforeSegment stores the split code array for genReport.
     */
    private static final String GL_CODES = "vatCmptGlCodes";

    @Resource
    private VatRptSupport vatRptSupport;
    @Resource
    private GlStor glStor;
    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private GlRptDraftHeaderDao glRptDraftHeaderDao;

    @Override
    public void beforeSegment(StepContext stepContext) {
        // The return value is discarded here, and genReport calls this again to get the system
        // record.
        vatRptSupport.system(stepContext);
        String glCodes = glStor.getParamterValue(VatRptSupport.LEVY_GL_CODE_PARAM);
        if (glCodes == null || glCodes.trim().isEmpty()) {
            throw Exceptions.createException("SERVICE0007", VatRptSupport.LEVY_GL_CODE_PARAM);
        }
        // The split is on commas only. Surrounding spaces are trimmed per code in genReport, so
        // "1001, 1002" yields 1001 and 1002.
        stepContext.setParam(GL_CODES, glCodes.split(","));
    }

    /**
     * 清单科目在机构无账户时不出行
     */
    @Override
    public void genReport(StepContext stepContext, List<GlFmBranch> branches) {
        GlSystem glSystem = vatRptSupport.system(stepContext);
        String[] glCodes = stepContext.getParam(GL_CODES);
        for (GlFmBranch branch : branches) {
            // booked stays null until some account is found. A branch with no matching account
            // therefore has its old line deleted and none inserted, while accounts with zero or
            // null balances still produce a line of 0.
            BigDecimal booked = null;
            for (String glCode : glCodes) {
                GlAcct example = new GlAcct();
                example.setBranch(branch.getBranch());
                example.setCcy(glSystem.getBaseCcy());
                example.setGlCode(glCode.trim());
                for (GlAcct glAcct : glAcctDao.selectList(example)) {
                    booked = (booked == null ? BigDecimal.ZERO : booked).add(glAcct.getActualBal() == null ? BigDecimal.ZERO : glAcct.getActualBal());
                }
            }
            GlRptDraftHeader key = GlRptDraftHeaderDao.header(VatRptSupport.LEVY_RPT_ID, glSystem.getRunDate(), "ACCT", branch.getBranch(),
                    glSystem.getBaseCcy());
            // Company and amount stay null, and only the tax amount carries the booked total.
            glRptDraftHeaderDao.replace(key, booked == null ? null : GlRptDraftHeaderDao.row(key, null, null, booked));
        }
    }
}
