/*
 * Moves account balances from an old GL subject to a new one. getDealData selects the change
 * records for the current run date. excute builds postings only and persists nothing: for each
 * account under the old subject with a nonzero balance, it creates a pair of opposite postings
 * with the same amount and reference, then marks the change as done. dbCommit must then receive
 * excute's result to write the postings and the updated change records in one transaction.
 */
package com.dalnovex.accounting.engine.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSubjectChange;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.api.SubjectChangeService;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectChangeDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.subjectChange.entity.DbCommitEntity;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 科目变更：原科目账户的余额以一借一贷转入同要素的新科目
 */
@Service
public class SubjectChangeServiceImpl implements SubjectChangeService {

    /**
     * Used as both the transaction type and the event type of every posting built here.
     */
    private static final String TRAN_TYPE = "TRF";

    @Resource
    private GlSubjectChangeDao glSubjectChangeDao;
    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private GlStor glStor;

    @Override
    public List<GlSubjectChange> getDealData() {
        Map<String, Object> param = new HashMap<>();
        // The run date comes from the shared system record held by glStor, so the selection
        // follows the current accounting day.
        param.put("runDate", glStor.getGlSystem().getRunDate());
        return glSubjectChangeDao.selectList("selectDealData", param);
    }

    @Override
    public DbCommitEntity excute(List<GlSubjectChange> glSubjectChanges) {
        GlSystem glSystem = glStor.getGlSystem();
        DbCommitEntity dbCommitEntity = new DbCommitEntity();
        // Every change is marked Y and queued for update, even one whose old subject has no
        // accounts or only zero balances. Such a change is closed without producing any postings.
        for (GlSubjectChange change : glSubjectChanges) {
            GlAcct example = new GlAcct();
            example.setGlCode(change.getOldSubjectCode());
            // The example carries only the old subject code as its filter value.
            for (GlAcct glAcct : glAcctDao.selectList(example)) {
                // A null balance counts as zero, so such accounts are skipped like zero-balance
                // ones.
                BigDecimal balance = BusiUtil.nvl(glAcct.getActualBal(), BigDecimal.ZERO);
                if (balance.signum() == 0) {
                    continue;
                }
                // Each account gets its own reference, generated from the run date string, and
                // both legs of its pair share it.
                String reference = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));
                // A positive balance is credited out of the old subject and debited into the new
                // one, and a negative balance the other way round. The amount is always the
                // absolute value. Example: 500 gives old C 500 and new D 500; -200 gives old D 200
                // and new C 200.
                String outInd = balance.signum() > 0 ? "C" : "D";
                dbCommitEntity.getGlPosts().add(post(glAcct, change.getOldSubjectCode(), outInd, balance.abs(), reference, glSystem));
                dbCommitEntity.getGlPosts().add(post(glAcct, change.getNewSubjectCode(), "C".equals(outInd) ? "D" : "C", balance.abs(),
                        reference, glSystem));
            }
            change.setStatus("Y");
            dbCommitEntity.getGlSubjectChanges().add(change);
        }
        return dbCommitEntity;
    }

    @Override
    @Transactional
    public void dbCommit(DbCommitEntity dbCommitEntity) {
        // Postings are indexed by glIndexCommon before the batch insert. The change records are
        // updated in the same transaction, so a runtime exception in either step rolls back both.
        if (BusiUtil.isNotNull(dbCommitEntity.getGlPosts())) {
            glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(dbCommitEntity.getGlPosts()));
        }
        glSubjectChangeDao.updateAddBatch(dbCommitEntity.getGlSubjectChanges());
    }

    /**
     * Builds one open (status O), non-reversal posting for the given subject, side and amount. It
     * copies branch, currency, client, profit center, sequence, company, group client and system
     * from the source account. Post date and value date are both the run date.
     */
    private static GlPost post(GlAcct glAcct, String glCode, String crDrInd, BigDecimal amount, String reference, GlSystem glSystem) {
        GlPost glPost = new GlPost();
        glPost.setReference(reference);
        glPost.setBranch(glAcct.getBranch());
        glPost.setCcy(glAcct.getCcy());
        glPost.setClientNo(glAcct.getClientNo());
        glPost.setProfitCenter(glAcct.getProfitCenter());
        glPost.setSeqNo(glAcct.getSeqNo());
        glPost.setCompany(glAcct.getCompany());
        glPost.setGroupClient(glAcct.getGroupClient());
        glPost.setSystemId(glAcct.getSystemId());
        glPost.setGlCode(glCode);
        glPost.setCrDrInd(crDrInd);
        glPost.setAmount(amount);
        glPost.setPostDate(glSystem.getRunDate());
        glPost.setValueDate(glSystem.getRunDate());
        glPost.setPeriodNo(glSystem.getPeriodNo());
        glPost.setStatus("O");
        glPost.setReversal("N");
        glPost.setSourceType("GL");
        glPost.setSourceModule("GL");
        glPost.setTranType(TRAN_TYPE);
        glPost.setEventType(TRAN_TYPE);
        glPost.setNarrative("科目变更");
        glPost.setTranTimestamp(DateUtils.getDateTime());
        return glPost;
    }
}
