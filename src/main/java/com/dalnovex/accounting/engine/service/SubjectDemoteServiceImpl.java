/*
 * Demotes subjects by reusing SubjectChangeService.excute to build the balance-transfer postings
 * and mark the change records done. For each change it then adds a subject record whose control
 * subject is the old subject. dbCommit writes postings, subject updates and change updates in one
 * transaction. getDemoteDealData picks the run date's records through its own named query.
 */
package com.dalnovex.accounting.engine.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSubjectChange;
import com.dalnovex.accounting.engine.api.SubjectChangeService;
import com.dalnovex.accounting.engine.api.SubjectDemoteService;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectChangeDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.subjectDemote.entity.DbCommitEntity;
import com.dalnovex.accounting.util.BusiUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 科目降级：余额的转账同科目变更(一借一贷转入新科目)，另将新科目挂到原科目之下
 */
@Service
public class SubjectDemoteServiceImpl implements SubjectDemoteService {

    @Resource
    private SubjectChangeService subjectChangeService;
    @Resource
    private GlSubjectChangeDao glSubjectChangeDao;
    @Resource
    private GlSubjectDao glSubjectDao;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private GlStor glStor;

    @Override
    public List<GlSubjectChange> getDemoteDealData() {
        Map<String, Object> param = new HashMap<>();
        param.put("runDate", glStor.getGlSystem().getRunDate());
        return glSubjectChangeDao.selectList("selectDemoteDealData", param);
    }

    @Override
    public DbCommitEntity excute(List<GlSubjectChange> glSubjectChanges) {
        // The transfer result is the subject-change DbCommitEntity type, not this package's one.
        // Its posting and change lists are therefore handed over by reference into the new entity.
        // That call has already set status Y on the same change objects iterated below.
        com.dalnovex.accounting.subjectChange.entity.DbCommitEntity transfer = subjectChangeService.excute(glSubjectChanges);
        DbCommitEntity dbCommitEntity = new DbCommitEntity();
        dbCommitEntity.setGlPosts(transfer.getGlPosts());
        dbCommitEntity.setGlSubjectChanges(transfer.getGlSubjectChanges());
        for (GlSubjectChange change : glSubjectChanges) {
            // The record carries only the new subject code and the old code as control subject. It
            // goes to updateAddBatch, so it updates existing subject rows rather than inserting
            // new ones.
            GlSubject glSubject = new GlSubject();
            glSubject.setSubjectCode(change.getNewSubjectCode());
            glSubject.setControlSubject(change.getOldSubjectCode());
            dbCommitEntity.getGlSubjects().add(glSubject);
        }
        return dbCommitEntity;
    }

    @Override
    @Transactional
    public void dbCommit(DbCommitEntity dbCommitEntity) {
        // Order inside the transaction is postings, then subjects, then change records. A runtime
        // exception at any step rolls back the earlier writes.
        if (BusiUtil.isNotNull(dbCommitEntity.getGlPosts())) {
            glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(dbCommitEntity.getGlPosts()));
        }
        glSubjectDao.updateAddBatch(dbCommitEntity.getGlSubjects());
        glSubjectChangeDao.updateAddBatch(dbCommitEntity.getGlSubjectChanges());
    }
}
