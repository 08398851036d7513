/*
 * Compares subject balances received from source systems with the accounting balances held in
 * BsSubjectBalanceCheck for the run date. File-check records of type EOD_GL_POST_ACCT_BAL are
 * looked up for the run date and the step's systemId parameter. For each one, that system's source
 * balances and existing check rows are loaded, and the check rows are keyed by a composite string.
 * A source row that matches an existing check row updates it, and an unmatched source row becomes
 * a new check row. Check rows left with no source row are updated with a zero received balance.
 * Only GL codes whose subject belongs to the same system are processed.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsSubjectBalanceCheck;
import com.dalnovex.accounting.dbmodel.BsSubjectBalanceSource;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsSubjectBalanceCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsSubjectBalanceSourceDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * @Description:总账对平程序
 **/
@Service("glPostAcctCheckStep")
public class GlPostAcctCheckStep extends AbstractTStep {
    /**
     * N and Y are the two values written to equalFlag.
     */
    private final String IS_NOT_EQUAL = "N";
    private final String IS_EQUAL = "Y";
    @Resource
    private GlStor glStor;

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private BsSubjectBalanceCheckDao bsSubjectBalanceCheckDao;


    @Resource
    private BsSubjectBalanceSourceDao bsSubjectBalanceSourceDao;

    @Override
    public void exe(NormalStepContext batchContext) {
        Date runDate = glStor.getGlSystem().getRunDate();
        String systemId = (String)batchContext.getParam("systemId");
        BsFileCheck bsFileCheck = new BsFileCheck();
        bsFileCheck.setFileType("EOD_GL_POST_ACCT_BAL");
        bsFileCheck.setEndFlag("I");
        bsFileCheck.setOkFlag("Y");
        bsFileCheck.setTranDate(runDate);
        bsFileCheck.setSystemId(systemId);
        List<BsFileCheck> bsFileChecks = bsFileCheckDao.selectList(bsFileCheck);
        // Both lists are shared across file checks but are flushed and cleared at the end of each
        // iteration, so a batch never carries rows from another system.
        List<BsSubjectBalanceCheck> postGlAcctForUpdate = new ArrayList<>();
        List<BsSubjectBalanceCheck> postGlAcctForInsert = new ArrayList<>();
        if (BusiUtil.isNotNull(bsFileChecks)) {
            // Subjects keyed by GL code; a subject's system id decides whether a balance row
            // belongs to the file check being processed.
            Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
            for (BsFileCheck fileCheck : bsFileChecks) {
                BsSubjectBalanceSource bsSubjectBalanceSource = new BsSubjectBalanceSource();
                bsSubjectBalanceSource.setTranDate(runDate);
                bsSubjectBalanceSource.setSystemId(fileCheck.getSystemId());
                List<BsSubjectBalanceSource> bsSubjectBalanceSourceList = bsSubjectBalanceSourceDao.selectList(bsSubjectBalanceSource);
                Map param = new HashMap<>(2);
                param.put("systemId", fileCheck.getSystemId());
                param.put("recordDate", runDate);
                // Loads the check rows already recorded for this system on the run date, which are
                // the candidates for update.
                List<BsSubjectBalanceCheck> bsSubjectBalanceCheckList = bsSubjectBalanceCheckDao.selectList("selectList", param);
                Map<String, BsSubjectBalanceCheck> postGlAcctCheckMap = new HashMap<>(bsSubjectBalanceCheckList.size());
                if (BusiUtil.isNotNull(bsSubjectBalanceCheckList)) {
                    postGlAcctCheckMap = convertPostGlAcctCheck(bsSubjectBalanceCheckList);
                }
                if (BusiUtil.isNotNull(bsSubjectBalanceSourceList) && !bsSubjectBalanceSourceList.isEmpty()) {

                    for (BsSubjectBalanceSource glAcctSource : bsSubjectBalanceSourceList) {
                        GlSubject glSubject = acSubjectMap.get(glAcctSource.getGlCode());
                        // Skips a source row whose GL code has no subject, whose subject has no
                        // system id, or whose subject belongs to another system.
                        if (BusiUtil.isNull(glSubject) || BusiUtil.isNull(glSubject.getSystemId()) || !glSubject.getSystemId().equals(fileCheck.getSystemId())) {
                            continue;
                        }
                        BsSubjectBalanceCheck postGlAcct = new BsSubjectBalanceCheck();
                        postGlAcct.setCcy(glAcctSource.getCcy());
                        postGlAcct.setBranch(glAcctSource.getBranch());
                        postGlAcct.setClientNo(glAcctSource.getClientNo());
                        postGlAcct.setGlCode(glAcctSource.getGlCode());
                        postGlAcct.setCompany(glAcctSource.getCompany());
                        postGlAcct.setProfitCenter(glAcctSource.getProfitCenter());
                        postGlAcct.setSeqNo(glAcctSource.getSeqNo());
                        postGlAcct.setSystemId(glAcctSource.getSystemId());
                        postGlAcct.setRecordDate(glAcctSource.getTranDate());
                        // The key joins ccy, branch, clientNo, glCode, company, profitCenter,
                        // seqNo, systemId and recordDate with underscores. It must match
                        // convertPostGlAcctCheck field for field and in the same order, or no row
                        // would ever match. A null field appears as the text "null".
                        StringBuilder stringBuilder = new StringBuilder(100);
                        stringBuilder.setLength(0);
                        stringBuilder.append(postGlAcct.getCcy()).append("_").append(postGlAcct.getBranch()).append("_")
                                .append(postGlAcct.getClientNo()).append("_").append(postGlAcct.getGlCode()).append("_").append(postGlAcct.getCompany())
                                .append("_").append(postGlAcct.getProfitCenter()).append("_").append(postGlAcct.getSeqNo()).append("_").append(postGlAcct.getSystemId())
                                .append("_").append(postGlAcct.getRecordDate());
                        String key = stringBuilder.toString();
                        BsSubjectBalanceCheck thePostGlAcct = postGlAcctCheckMap.get(key);
                        // No existing row means a new check row with the received balance and zero
                        // accounting balances. Since BigDecimal compareTo ignores scale, a
                        // received 0.00 against 0 gives Y, and 150.00 gives N.
                        if (BusiUtil.isNull(thePostGlAcct)) {
                            postGlAcct.setTranAmt(BigDecimal.ZERO);
                            postGlAcct.setLedgerBal(glAcctSource.getLedgerBal());
                            postGlAcct.setAcLedgerBal(BigDecimal.ZERO);
                            postGlAcct.setAcLastLedgerBal(BigDecimal.ZERO);
                            postGlAcct.setRecordDate(runDate);
                            if (postGlAcct.getLedgerBal().compareTo(postGlAcct.getAcLedgerBal()) == 0) {
                                postGlAcct.setEqualFlag(IS_EQUAL);
                            } else{
                                postGlAcct.setEqualFlag(IS_NOT_EQUAL);
                            }
                            postGlAcctForInsert.add(postGlAcct);
                        } else {
                            // For an existing row, only the received balance and the flag change;
                            // for example, received 100.00 against an accounting balance of 100
                            // gives Y.
                            thePostGlAcct.setLedgerBal(glAcctSource.getLedgerBal());
                            if (glAcctSource.getLedgerBal().compareTo(thePostGlAcct.getAcLedgerBal()) == 0) {
                                thePostGlAcct.setEqualFlag(IS_EQUAL);
                            } else{
                                thePostGlAcct.setEqualFlag(IS_NOT_EQUAL);
                            }
                            postGlAcctForUpdate.add(thePostGlAcct);
                        }
                        // Removing the key marks the check row as consumed, so the leftover loop
                        // sees only rows without a source counterpart. A second source row with
                        // the same key finds nothing and is queued for insert.
                        postGlAcctCheckMap.remove(key);
                    }

                }
                // Leftover check rows had no source balance today, so their received balance is
                // set to zero and their accounting balance is set to the last ledger balance.
                if (BusiUtil.isNotNull(postGlAcctCheckMap) && !postGlAcctCheckMap.isEmpty()) {
                    for (Map.Entry<String, BsSubjectBalanceCheck> glPostGlAcctCheckEntry : postGlAcctCheckMap.entrySet()) {
                        BsSubjectBalanceCheck bsSubjectBalanceCheck = glPostGlAcctCheckEntry.getValue();
                        GlSubject glSubjectCheck = acSubjectMap.get(bsSubjectBalanceCheck.getGlCode());
                        if (BusiUtil.isNull(glSubjectCheck) || BusiUtil.isNull(glSubjectCheck.getSystemId()) || !glSubjectCheck.getSystemId().equals(fileCheck.getSystemId())) {
                            continue;
                        }
                        bsSubjectBalanceCheck.setTranAmt(BigDecimal.ZERO);
                        bsSubjectBalanceCheck.setLedgerBal(BigDecimal.ZERO);
                        bsSubjectBalanceCheck.setRecordDate(runDate);
                        // Starts at N and becomes Y only when the last ledger balance is zero; for
                        // example, a last balance of 30 leaves N.
                        bsSubjectBalanceCheck.setEqualFlag(IS_NOT_EQUAL);
                        bsSubjectBalanceCheck.setAcLedgerBal(bsSubjectBalanceCheck.getAcLastLedgerBal());
                        if (bsSubjectBalanceCheck.getLedgerBal().compareTo(bsSubjectBalanceCheck.getAcLedgerBal()) == 0) {
                            bsSubjectBalanceCheck.setEqualFlag(IS_EQUAL);
                        }
                        postGlAcctForUpdate.add(bsSubjectBalanceCheck);
                    }
                }

                // Inserts go out before updates, once per file check, and each list is cleared so
                // the next system starts empty.
                if (BusiUtil.isNotNull(postGlAcctForInsert) && !postGlAcctForInsert.isEmpty()) {
                    bsSubjectBalanceCheckDao.insertAddBatch(postGlAcctForInsert);
                    postGlAcctForInsert.clear();
                }
                if (BusiUtil.isNotNull(postGlAcctForUpdate) && !postGlAcctForUpdate.isEmpty()) {
                    bsSubjectBalanceCheckDao.updateAddBatch(postGlAcctForUpdate);
                    postGlAcctForUpdate.clear();
                }
            }
        }
    }

    /**
     * Indexes check rows by the same composite key used in exe. One builder is reset for each row,
     * and a later row with an equal key replaces the earlier one in the map.
     */
    public Map<String, BsSubjectBalanceCheck> convertPostGlAcctCheck(List<BsSubjectBalanceCheck> bsSubjectBalanceCheckList){
        Map<String, BsSubjectBalanceCheck> maps = new HashMap<>();
        StringBuilder stringBuilder = new StringBuilder(100);
        for (BsSubjectBalanceCheck arg : bsSubjectBalanceCheckList) {
            stringBuilder.setLength(0);
            stringBuilder.append(arg.getCcy()).append("_").append(arg.getBranch()).append("_").append(arg.getClientNo())
            .append("_").append(arg.getGlCode()).append("_").append(arg.getCompany()).append("_").append(arg.getProfitCenter())
            .append("_").append(arg.getSeqNo()).append("_").append(arg.getSystemId()).append("_").append(arg.getRecordDate());
            maps.put(stringBuilder.toString(), arg);
        }
        return maps;
    }

}
