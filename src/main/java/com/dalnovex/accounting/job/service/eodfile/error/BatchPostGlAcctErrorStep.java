/*
 * Marks every posting-related file check of a system as failed when its subject-balance
 * reconciliation has mismatched rows for the run date. It fetches BsSubjectBalanceCheck rows with
 * equalFlag N for the system and run date. For each one it builds a BsFileCheck with end flag E
 * for each of six fixed file types. It then writes them all in one batch update.
 */
package com.dalnovex.accounting.job.service.eodfile.error;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsSubjectBalanceCheck;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsSubjectBalanceCheckDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 科目余额流水，虚假交易更新
 *
 */
@Service("batchPostGlAcctErrorStep")
public class BatchPostGlAcctErrorStep extends AbstractTStep {

    private final static Logger log = LoggerFactory.getLogger(BatchPostGlAcctErrorStep.class);

    @Resource
    private BsFileCheckDao bsFileCheckdao;

    @Resource
    private BsSubjectBalanceCheckDao bsSubjectBalanceCheckDao;

    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext batchContext) {
        // The run date here comes straight from the system table, not derived from the next run
        // date as in BatchInpErrorStep.
        Date runDate = glStor.getGlSystem().getRunDate();  // 系统表-运行日期
        String systemId = (String) batchContext.getParam("systemId");// 系统ID
        // 查询比对失败的科目余额记录
        BsSubjectBalanceCheck bsSubjectBalanceCheck = new BsSubjectBalanceCheck();
        bsSubjectBalanceCheck.setEqualFlag("N");
        bsSubjectBalanceCheck.setRecordDate(runDate);
        bsSubjectBalanceCheck.setSystemId(systemId);
        List<BsSubjectBalanceCheck> bsSubjectBalanceCheckList = bsSubjectBalanceCheckDao.getErrorCheck(bsSubjectBalanceCheck);

        List<BsFileCheck> bsFileCheckList = new ArrayList<>();
        // The six file types span detail, summary and balance files on both the INP and EOD side,
        // so one balance failure flags the whole posting chain for that system.
        List<String> fileTypes = new ArrayList<>();
        fileTypes.add("INP_POST_HIST");
        fileTypes.add("EOD_POST_HIST");
        fileTypes.add("EOD_GL_POST_ACCT_BAL");
        fileTypes.add("EOD_SUM_POST_HIST");
        fileTypes.add("INP_SUM_POST_HIST");
        fileTypes.add("EOD_SUM_DETAIL_POST");
        
        if (!bsSubjectBalanceCheckList.isEmpty()) {
            // There is no de-duplication: two failing rows for the same system produce 2 × 6 = 12
            // records with identical keys. The records carry only system, file type, end flag and
            // end date.
            for (BsSubjectBalanceCheck bsSubjectBalanceCheckPo : bsSubjectBalanceCheckList) {
                for (String fileType : fileTypes) {
                    BsFileCheck bsFileCheck = new BsFileCheck();
                    bsFileCheck.setEndFlag("E");
                    bsFileCheck.setEndDate(new Date());
                    bsFileCheck.setSystemId(bsSubjectBalanceCheckPo.getSystemId());
                    bsFileCheck.setFileType(fileType);
                    bsFileCheckList.add(bsFileCheck);
                }
            }
        }

        // The batch update runs only when at least one failing row was found.
        if (!bsFileCheckList.isEmpty()) {
            bsFileCheckdao.updateAddBatch("updateBySystemAndFileType", bsFileCheckList);
        }

    }
}
