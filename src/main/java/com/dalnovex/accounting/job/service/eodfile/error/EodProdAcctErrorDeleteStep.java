/*
 * Deletes product account balance rows and their error rows for every EOD_POST_HIST file check of
 * the current run date that has end flag I. Error rows are deleted one check record at a time
 * inside the loop. The balance deletes are collected and sent as one batch afterward.
 */
package com.dalnovex.accounting.job.service.eodfile.error;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlProdAcctBal;
import com.dalnovex.accounting.dbmodel.GlProdAcctBalError;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalErrorDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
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
 * @Title 账户产品余额数据差错信息清理
 * @Description 账户产品余额数据差错信息清理
 */
@Service("eodProdAcctErrorDeleteStep")
public class EodProdAcctErrorDeleteStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(EodProdAcctErrorDeleteStep.class);

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private GlProdAcctBalErrorDao glProdAcctBalErrorDao;

    @Resource
    private GlProdAcctBalDao glProdAcctBalDao;

    @Resource
    private GlStor glStor;


    /**
     * 执行步骤
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        Date runDate = glStor.getGlSystem().getRunDate();
        BsFileCheck bsFileCheck = new BsFileCheck();
        // The systemId param is copied into the query as given, null included.
        String systemId = (String) batchContext.getParam("systemId");
        bsFileCheck.setFileType("EOD_POST_HIST");
        bsFileCheck.setTranDate(runDate);
        bsFileCheck.setEndFlag("I");
        bsFileCheck.setSystemId(systemId);
        List<BsFileCheck> bsFileCheckPos = bsFileCheckDao.selectList("selectBatchFileCheck",bsFileCheck);
        if (BusiUtil.isNotNull(bsFileCheckPos)) {
            List<GlProdAcctBal> glProdAcctBals = new ArrayList<GlProdAcctBal>();
            for (BsFileCheck bsFileCheckPo : bsFileCheckPos) {
                GlProdAcctBal glProdAcctBal = new GlProdAcctBal();
                glProdAcctBal.setSystemId(bsFileCheckPo.getSystemId());
                // Each balance key carries the check record's system id, and its transaction date
                // as lastChangeDate; these are the fields given to the batched delete statement.
                glProdAcctBal.setLastChangeDate(bsFileCheckPo.getTranDate());
                glProdAcctBals.add(glProdAcctBal);


                GlProdAcctBalError glProdAcctBalError = new GlProdAcctBalError();
                glProdAcctBalError.setBatchNo(bsFileCheckPo.getBatchNo());
                glProdAcctBalError.setSystemId(bsFileCheckPo.getSystemId());
                // Error rows are matched on the check record's batch number and system id and
                // deleted right away, before the balance batch runs.
                glProdAcctBalErrorDao.delete(glProdAcctBalError);
            }
            // One batched delete covers all collected balance keys and runs only after every error
            // delete has returned.
            glProdAcctBalDao.deleteAddBatch("delete",glProdAcctBals);
        }
    }
}
