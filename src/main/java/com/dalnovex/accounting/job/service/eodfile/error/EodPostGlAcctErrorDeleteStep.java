package com.dalnovex.accounting.job.service.eodfile.error;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsSubjectBalanceCheck;
import com.dalnovex.accounting.dbmodel.BsSubjectBalanceSource;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsSubjectBalanceCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsSubjectBalanceSourceDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 科目余额，虚假交易更新
 *
 */
@Service("eodPostGlAcctErrorDeleteStep")
public class EodPostGlAcctErrorDeleteStep extends AbstractTStep {

    private final static Logger log = LoggerFactory.getLogger(EodPostGlAcctErrorDeleteStep.class);

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private BsSubjectBalanceSourceDao bsSubjectBalanceSourceDao;

    @Resource
    private BsSubjectBalanceCheckDao bsSubjectBalanceCheckDao;

    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext batchContext) {
        Date runDate = glStor.getGlSystem().getRunDate();
        String systemId = (String) batchContext.getParam("systemId");
        // The query template selects file checks for this system, run date and file type
        // EOD_GL_POST_ACCT_BAL that are still at end flag I.
        BsFileCheck bsFileCheck = new BsFileCheck();
        bsFileCheck.setFileType("EOD_GL_POST_ACCT_BAL");
        bsFileCheck.setTranDate(runDate);
        bsFileCheck.setEndFlag("I");
        bsFileCheck.setSystemId(systemId);
        List<BsFileCheck> bsFileCheckPos = bsFileCheckDao.selectList("selectBatchFileCheck", bsFileCheck);
        if (BusiUtil.isNotNull(bsFileCheckPos)) {
            for (BsFileCheck theBsFileCheck : bsFileCheckPos) {
                BsSubjectBalanceSource theBsSubjectBalanceSource = new BsSubjectBalanceSource();
                BsSubjectBalanceCheck bsSubjectBalanceCheck = new BsSubjectBalanceCheck();
                theBsSubjectBalanceSource.setSystemId(theBsFileCheck.getSystemId());
                theBsSubjectBalanceSource.setTranDate(theBsFileCheck.getTranDate());
                // The check row is keyed by recordDate while the source row is keyed by tranDate;
                // both take the file check's tranDate.
                bsSubjectBalanceCheck.setSystemId(theBsFileCheck.getSystemId());
                bsSubjectBalanceCheck.setRecordDate(theBsFileCheck.getTranDate());
                // A zero actual ledger balance and equal flag N reset the check so a later
                // comparison starts over; equalFlag N is also the value BatchPostGlAcctErrorStep
                // puts in its query template.
                bsSubjectBalanceCheck.setAcLedgerBal(BigDecimal.ZERO);
                bsSubjectBalanceCheck.setEqualFlag("N");
                // Within each iteration the source delete runs before the check reset, each as a
                // separate DAO call rather than a batch.
                bsSubjectBalanceSourceDao.delete(theBsSubjectBalanceSource);
                bsSubjectBalanceCheckDao.update("resetBySystemAndDate", bsSubjectBalanceCheck);
            }
        }
    }
}
