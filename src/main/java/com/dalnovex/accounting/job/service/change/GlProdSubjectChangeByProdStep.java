/*
 * Feeds product subject changes back into the element-change queue. For each unprocessed change
 * returned by the service, the business products of ledger accounts with that change's product
 * type become element-change records with status A and the run date as effect date, the state the
 * segment steps in this package select as pending. The change rows are then flagged Y and updated
 * by primary key.
 */
package com.dalnovex.accounting.job.service.change;

import com.dalnovex.accounting.dbmodel.GlLedgerAcct;
import com.dalnovex.accounting.dbmodel.GlProdElementChange;
import com.dalnovex.accounting.dbmodel.GlProdSubjectChange;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.api.IChangeSubjectByProd;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdElementChangeDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdSubjectChangeDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 将待处理的产品科目变更涉及的业务产品登记为要素变更，并将变更记录标记为已处理
 */
@Service("glProdSubjectChangeByProdStep")
public class GlProdSubjectChangeByProdStep extends AbstractTStep {
    private static Logger logger= LoggerFactory.getLogger(GlProdSubjectChangeByProdStep.class);
    @Resource
    private IChangeSubjectByProd changeSubjectByProdService;
    @Resource
    private GlLedgerAcctDao glLedgerAcctDao;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlProdElementChangeDao glProdElementChangeDao;
    @Resource
    private GlProdSubjectChangeDao glProdSubjectChangeDao;

    /**
     * When the service reports no unprocessed rows, only an info line is logged and the method
     * returns before reading the system row or writing anything.
     */
    public void exe(NormalStepContext stepContext) {
        List<GlProdSubjectChange> glProdSubjectChanges = changeSubjectByProdService.getDealData();
        if(BusiUtil.isNull(glProdSubjectChanges)) {
            logger.info("GL_PROD_BRANCH_CHANGE中不存在未处理数据");
            return;
        }
        // The HashSet collects accounts across all changes, so a business product reached through
        // several product types is registered once, as far as GlLedgerAcct's equals and hashCode
        // allow.
        Set<GlLedgerAcct> busiProdSet = new HashSet<>();
        for(GlProdSubjectChange glProdSubjectChange : glProdSubjectChanges) {
            List<GlLedgerAcct> glLedgerAccts = glLedgerAcctDao.selectDistinctBusiProd(glProdSubjectChange.getProdType());
            if(BusiUtil.isNotNull(glLedgerAccts)) {
                busiProdSet.addAll(glLedgerAccts);
            }
            // The flag is set only in memory here and reaches the database in the batch update at
            // the end.
            glProdSubjectChange.setPetFlag("Y");
        }
        GlSystem glSystem = glSystemDao.selectGlSystem();
        Date runDate = glSystem.getRunDate();
        // Records are inserted only when at least one account was found, each with a fresh id from
        // the element-change sequence.
        if(!busiProdSet.isEmpty()) {
            List<GlProdElementChange> glProdElementChanges = new ArrayList<>();
            for(GlLedgerAcct glLedgerAcct : busiProdSet) {
                GlProdElementChange glProdElementChange = new GlProdElementChange();
                glProdElementChange.setGlIndexId(GlSequences.getGlProdElementChangeSeq());
                glProdElementChange.setSystemId(glLedgerAcct.getSystemId());
                glProdElementChange.setBusiProd(glLedgerAcct.getBusiProd());
                glProdElementChange.setStatus("A");
                glProdElementChange.setEffectDate(runDate);
                glProdElementChanges.add(glProdElementChange);
            }
            glProdElementChangeDao.insertAddBatch(glProdElementChanges);
        }
        // The update runs even when no accounts matched, so changes whose product type has no
        // ledger account are still marked Y.
        glProdSubjectChangeDao.updateAddBatch("updateByPrimaryKey",glProdSubjectChanges);
    }
}
