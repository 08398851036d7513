/*
 * Rolls the summed GL postings of each source system into that system's balance check rows for the
 * run date. It does so only once the system's balance file is the only file type it still has in
 * progress. exe first picks balance-file check records. It then builds string-keyed maps with
 * convertPostGlAcctCheck and convertGlPostGroup and pairs each posting sum with an existing check
 * row through those keys. Matched rows are updated, unmatched sums become new rows, and check rows
 * that got no postings are reset to their last balance. The lists are filled across all systems,
 * then inserted, updated and written back in one pass at the end.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsSubjectBalanceCheck;
import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsSubjectBalanceCheckDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("groupBatchGlPostForCheckStep")
public class GroupBatchGlPostForCheckStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(GroupBatchGlPostForCheckStep.class);

    @Resource
    private GlStor glStor;
    @Resource
    private BsFileCheckDao bsFileCheckDao;
    @Resource
    private BsSubjectBalanceCheckDao bsSubjectBalanceCheckDao;
    @Resource
    private GlPostDao glPostDao;


    @Override
    public void exe(NormalStepContext batchContext) {//将批量总账明细汇总到总账余额check表中
        // The run date from the shared GL system record stamps every check row this step writes.
        Date runDate = glStor.getGlSystem().getRunDate();
        // These two lists are shared by every system in the loop below and are only flushed after
        // the loop, so one system's rows sit beside the next system's until the batch calls.
        List<BsSubjectBalanceCheck> postGlAcctForUpdate = new ArrayList<>();
        List<BsSubjectBalanceCheck> postGlAcctForInsert = new ArrayList<>();

        //取文件创建是否完成状态的文件检查记录
        List<BsFileCheck> bsFileCheckListUp = new ArrayList<>();
        BsFileCheck bsFileCheck = new BsFileCheck();
        bsFileCheck.setFileType("EOD_GL_POST_ACCT_BAL");
        bsFileCheck.setEndFlag("I");
        bsFileCheck.setOkFlag("Y");

        List<BsFileCheck> bsFileChecks = bsFileCheckDao.selectBatchFileCheck(bsFileCheck);
        // When the probe finds no records, nothing is inserted, updated or written back.
        if (BusiUtil.isNotNull(bsFileChecks) && !bsFileChecks.isEmpty()) {
            Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
            for (BsFileCheck theBsFileCheck : bsFileChecks) {
                //查看该系统是否有未完成文件
                BsFileCheck thebatchFileCheck = new BsFileCheck();
                String sysTemId = theBsFileCheck.getSystemId();
                thebatchFileCheck.setSystemId(sysTemId);
                thebatchFileCheck.setEndFlag("I");
                // This second query drops the file type, so it returns every in-progress file of
                // the same system, including the balance file itself.
                List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectBatchFileCheck(thebatchFileCheck);
                if (BusiUtil.isNotNull(bsFileCheckList)) {
                    // isTrue ends up true as soon as one in-progress file of this system has a
                    // type other than the balance file.
                    boolean isTrue = false;

                    //该系统有未完成文件或该系统有非总账余额文件
                    for (BsFileCheck fileCheck : bsFileCheckList) {
                        if (!fileCheck.getFileType().equals("EOD_GL_POST_ACCT_BAL")) {
                            isTrue = true;
                            break;
                        }
                    }

                    if (isTrue) {
                        // A skipped system never reaches the write-back queue below, so its file
                        // check record is left as it is.
                        continue;
                    }
                    //查询代账check表
                    Map<String, Object> param = new HashMap<>(2);
                    param.put("systemId", sysTemId);
                    param.put("recordDate", runDate);
                    // The existing check rows for this system on the run date. Their keys end with
                    // recordDate, so they pair with a posting sum only when that date renders the
                    // same as the sum's tranDate.
                    List<BsSubjectBalanceCheck> bsSubjectBalanceCheckList = bsSubjectBalanceCheckDao.selectList("selectList", param);
                    Map<String, BsSubjectBalanceCheck> postGlAcctCheckMap = new HashMap<>(bsSubjectBalanceCheckList.size());
                    if (BusiUtil.isNotNull(bsSubjectBalanceCheckList)) {
                        postGlAcctCheckMap = convertPostGlAcctCheck(bsSubjectBalanceCheckList);
                    }
                    //查询并汇总总账trial明细
                    List<GlPostGroup> glPostGroupList = glPostDao.queryGlPostCheckSum(param);
                    Map<String, GlPostGroup> glPostGroupMap = new HashMap<>(glPostGroupList.size());
                    if (BusiUtil.isNotNull(glPostGroupList)) {
                        glPostGroupMap = convertGlPostGroup(glPostGroupList);
                    }

                    // The loop walks the posting sums, not the check rows. Check rows left
                    // unmatched are handled after it.
                    for (Map.Entry<String, GlPostGroup> glPostGroupEntry : glPostGroupMap.entrySet()) {
                        //明细key是否在总账余额表中
                        GlPostGroup glPostGroup = glPostGroupEntry.getValue();
                        GlSubject glSubject = acSubjectMap.get(glPostGroup.getGlCode());
                        // A sum is applied only if its GL code maps to a subject whose systemId is
                        // present and equal to the sum's systemId. Sums with an unknown code, or
                        // with a subject from another system, are dropped without notice.
                        if (!BusiUtil.isNull(glSubject) && !BusiUtil.isNull(glSubject.getSystemId())
                                && glSubject.getSystemId().equals(glPostGroup.getSystemId())) {
                            BsSubjectBalanceCheck bsSubjectBalanceCheck = postGlAcctCheckMap.get(glPostGroupEntry.getKey());
                            if (BusiUtil.isNotNull(bsSubjectBalanceCheck)) {
                                bsSubjectBalanceCheck.setTranAmt(glPostGroup.getAmount());
                                // The new balance is the last balance plus this run's net sum. For
                                // example, acLastLedgerBal 100.00 and amount -30.00 give tranAmt
                                // -30.00 and acLedgerBal 70.00.
                                bsSubjectBalanceCheck.setAcLedgerBal(bsSubjectBalanceCheck.getAcLastLedgerBal().add(glPostGroup.getAmount()));
                                bsSubjectBalanceCheck.setRecordDate(runDate);
                                bsSubjectBalanceCheck.setEqualFlag("N");
                                postGlAcctForUpdate.add(bsSubjectBalanceCheck);
                                // Removing the matched key leaves in the map only the check rows
                                // that got no postings, which the block below resets.
                                postGlAcctCheckMap.remove(glPostGroupEntry.getKey());
                            } else {
                                BsSubjectBalanceCheck thePostGlAcct = new BsSubjectBalanceCheck();
                                thePostGlAcct.setCcy(glPostGroup.getCcy());
                                thePostGlAcct.setClientNo(glPostGroup.getClientNo());
                                thePostGlAcct.setBranch(glPostGroup.getBranch());
                                thePostGlAcct.setGlCode(glPostGroup.getGlCode());
                                thePostGlAcct.setCompany(glPostGroup.getCompany());
                                thePostGlAcct.setProfitCenter(glPostGroup.getProfitCenter());
                                thePostGlAcct.setSeqNo(glPostGroup.getSeqNo());
                                thePostGlAcct.setTranAmt(glPostGroup.getAmount());
                                // A new row starts from a zero last balance, so its ledger balance
                                // equals the sum. An amount of 25.00 gives tranAmt 25.00,
                                // acLedgerBal 25.00 and acLastLedgerBal 0.
                                thePostGlAcct.setAcLedgerBal(glPostGroup.getAmount());
                                thePostGlAcct.setAcLastLedgerBal(BigDecimal.ZERO);
                                thePostGlAcct.setRecordDate(runDate);
                                thePostGlAcct.setEqualFlag("N");
                                thePostGlAcct.setSystemId(glPostGroup.getSystemId());
                                postGlAcctForInsert.add(thePostGlAcct);
                            }
                        }
                    }
                    if (BusiUtil.isNotNull(postGlAcctCheckMap) && !postGlAcctCheckMap.isEmpty()) {
                        for (Map.Entry<String, BsSubjectBalanceCheck> glPostGlAcctCheckEntry : postGlAcctCheckMap.entrySet()) {
                            BsSubjectBalanceCheck bsSubjectBalanceCheck = glPostGlAcctCheckEntry.getValue();
                            GlSubject glSubjectCheck = acSubjectMap.get(bsSubjectBalanceCheck.getGlCode());
                            // The same subject and system match guards the reset, so rows whose GL
                            // code has no subject, or whose subject belongs to another system, are
                            // left untouched.
                            if (!BusiUtil.isNull(glSubjectCheck) && !BusiUtil.isNull(glSubjectCheck.getSystemId())
                                    && glSubjectCheck.getSystemId().equals(bsSubjectBalanceCheck.getSystemId())) {
                                bsSubjectBalanceCheck.setTranAmt(BigDecimal.ZERO);
                                bsSubjectBalanceCheck.setLedgerBal(BigDecimal.ZERO);
                                bsSubjectBalanceCheck.setRecordDate(runDate);
                                bsSubjectBalanceCheck.setEqualFlag("N");
                                // With no postings the balance carries over unchanged.
                                // acLastLedgerBal 100.00 gives acLedgerBal 100.00 and tranAmt 0.
                                bsSubjectBalanceCheck.setAcLedgerBal(bsSubjectBalanceCheck.getAcLastLedgerBal());
                                postGlAcctForUpdate.add(bsSubjectBalanceCheck);
                            }
                        }
                    }
                }
                // A record reaches this line when its system was not skipped, and also when the
                // in-progress query gave no list.
                theBsFileCheck.setEndFlag("I");
                bsFileCheckListUp.add(theBsFileCheck);
            }
            // New rows are inserted before existing rows are updated, and the file checks are
            // written back last.
            if (BusiUtil.isNotNull(postGlAcctForInsert) && !postGlAcctForInsert.isEmpty()) {
                bsSubjectBalanceCheckDao.insertAddBatch(postGlAcctForInsert);
            }
            if (BusiUtil.isNotNull(postGlAcctForUpdate) && !postGlAcctForUpdate.isEmpty()) {
                bsSubjectBalanceCheckDao.updateAddBatch(postGlAcctForUpdate);
            }

            if (!bsFileCheckListUp.isEmpty()) {
                // The queued records are written with the updateBySystemAndFileType statement.
                bsFileCheckDao.updateAddBatch("updateBySystemAndFileType", bsFileCheckListUp);
            }
        }

    }

    /**
     * Keys each check row by a string of nine fields, so that exe can find a row from a posting
     * sum in one lookup.
     */
    public Map<String, BsSubjectBalanceCheck> convertPostGlAcctCheck(List<BsSubjectBalanceCheck> bsSubjectBalanceCheckList) {
        Map<String, BsSubjectBalanceCheck> maps = new HashMap<>();
        // A single builder is reused for all rows. setLength(0) clears the previous key before the
        // next one is built.
        StringBuilder stringBuilder = new StringBuilder(100);
        for (BsSubjectBalanceCheck arg : bsSubjectBalanceCheckList) {
            stringBuilder.setLength(0);
            // Fields are joined by underscores in a fixed order. A null field prints as "null", so
            // ccy CNY, branch 01 and a null clientNo give a key that starts CNY_01_null_.
            stringBuilder.append(arg.getCcy()).append("_")
                    .append(arg.getBranch()).append("_")
                    .append(arg.getClientNo()).append("_")
                    .append(arg.getGlCode()).append("_")
                    .append(arg.getCompany()).append("_")
                    .append(arg.getProfitCenter()).append("_")
                    .append(arg.getSeqNo()).append("_")
                    .append(arg.getSystemId()).append("_")
                    .append(arg.getRecordDate());
            // When two rows build the same key, the later row replaces the earlier one in the map.
            maps.put(stringBuilder.toString(), arg);

        }
        return maps;
    }

    /**
     * Builds the same key as convertPostGlAcctCheck, field for field, except that tranDate takes
     * the place of recordDate. A sum finds its check row only when both strings are identical.
     */
    public Map<String, GlPostGroup> convertGlPostGroup(List<GlPostGroup> glPostGroupList) {
        Map<String, GlPostGroup> maps = new HashMap<>();
        StringBuilder stringBuilder = new StringBuilder(100);
        for (GlPostGroup arg : glPostGroupList) {
            stringBuilder.setLength(0);
            stringBuilder.append(arg.getCcy()).append("_")
                    .append(arg.getBranch()).append("_")
                    .append(arg.getClientNo()).append("_")
                    .append(arg.getGlCode()).append("_")
                    .append(arg.getCompany()).append("_")
                    .append(arg.getProfitCenter()).append("_")
                    .append(arg.getSeqNo()).append("_")
                    .append(arg.getSystemId()).append("_")
                    .append(arg.getTranDate());

            // Duplicate keys keep the last sum in list order.
            maps.put(stringBuilder.toString(), arg);

        }
        return maps;
    }
}
