package com.dalnovex.accounting.job.service.eodfile.error;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.GlLedgerAcct;
import com.dalnovex.accounting.dbmodel.GlLedgerAcctBal;
import com.dalnovex.accounting.dbmodel.GlProdAcctBal;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerAcctBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdAcctBalDao;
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
 * 账户数据比对，虚假交易更新
 *
 */
@Service("eodAcctErrorDeleteStep")
public class EodAcctErrorDeleteStep extends AbstractTStep {

    private final static Logger log = LoggerFactory.getLogger(EodAcctErrorDeleteStep.class);

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private GlStor glStor;

    @Resource
    private GlProdAcctBalDao glProdAcctBalDao;

    @Resource
    private GlLedgerAcctDao glLedgerAcctDao;

    @Resource
    private GlLedgerAcctBalDao glLedgerAcctBalDao;

    @Override
    public void exe(NormalStepContext batchContext) {
        String systemId = (String) batchContext.getParam("systemId");
        Date runDate = glStor.getGlSystem().getRunDate();
        // The query template selects file checks for this system, run date and file type EOD_ACCT
        // that are still at end flag I.
        BsFileCheck bsFileCheck = new BsFileCheck();
        bsFileCheck.setFileType("EOD_ACCT");
        bsFileCheck.setTranDate(runDate);
        bsFileCheck.setEndFlag("I");
        bsFileCheck.setSystemId(systemId);
        List<BsFileCheck> bsFileCheckPos = bsFileCheckDao.selectList("selectBatchFileCheck", bsFileCheck);
        if (BusiUtil.isNotNull(bsFileCheckPos)) {
            List<GlLedgerAcct> glLedgerAcctList = new ArrayList<>();
            List<GlLedgerAcctBal> glLedgerAcctBalList = new ArrayList<>();
            List<GlProdAcctBal> glProdAcctBalList = new ArrayList<>();
            // All three lists are filled in lockstep from the same rows, so they always have equal
            // length, and position i in each refers to the same file check.
            for (BsFileCheck bsFileCheckPo : bsFileCheckPos) {
                // 1、删除总账_账户总表
                GlLedgerAcct glLedgerAcct = new GlLedgerAcct();
                // 2、删除总账_账户每日余额表
                GlLedgerAcctBal glLedgerAcctBal = new GlLedgerAcctBal();
                // 3、删除产品_账户余额表
                GlProdAcctBal glProdAcctBal = new GlProdAcctBal();
                // The ledger account and product balance keys set lastChangeDate, while the daily
                // balance key sets tranDate; all three take the check row's tranDate value.
                glLedgerAcct.setSystemId(bsFileCheckPo.getSystemId());
                glLedgerAcct.setLastChangeDate(bsFileCheckPo.getTranDate());
                glLedgerAcctBal.setSystemId(bsFileCheckPo.getSystemId());
                glLedgerAcctBal.setTranDate(bsFileCheckPo.getTranDate());
                glProdAcctBal.setSystemId(bsFileCheckPo.getSystemId());
                glProdAcctBal.setLastChangeDate(bsFileCheckPo.getTranDate());
                glLedgerAcctList.add(glLedgerAcct);
                glLedgerAcctBalList.add(glLedgerAcctBal);
                glProdAcctBalList.add(glProdAcctBal);
            }
            // Product balances are deleted first, then ledger accounts, then ledger daily
            // balances, each as its own batch call over the prepared list.
            glProdAcctBalDao.deleteAddBatch("delete", glProdAcctBalList);
            glLedgerAcctDao.deleteAddBatch("delete", glLedgerAcctList);
            glLedgerAcctBalDao.deleteAddBatch("delete", glLedgerAcctBalList);
        }
    }
}
