/*
 * Turns pending business-product element changes into GL subject change rows by comparing ledger
 * account balances with posted balances. Pending means status A with an effect date equal to the
 * system run date, and each method re-reads that set from the database instead of sharing it
 * through fields. getSegmentList skips the step when the set is empty, getSegmentCondMap narrows
 * the segment query to the pending products and systems, writeChunk compares each chunk of
 * balances and batch-inserts any differences, and afterStep flags the pending records Y.
 */
package com.dalnovex.accounting.job.service.change;

import com.dalnovex.accounting.dbmodel.GlLedgerAcctBal;
import com.dalnovex.accounting.dbmodel.GlLedgerPostBal;
import com.dalnovex.accounting.dbmodel.GlLedgerSubjectChange;
import com.dalnovex.accounting.dbmodel.GlProdElementChange;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerPostBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerSubjectChangeDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdElementChangeDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 按业务产品生成总账科目变更记录
 * 处理流程：
 * 1.查询有没有A状态且生效日期为本日的业务产品
 * 2.如果不存在，则不处理
 * 3.如果存在，则比对余额与过账余额的科目，生成科目变更记录
 * 4.更新配置表记录状态为处理完成
 */
@Service("glProdElementChangeByBusiStep")
public class GlProdElementChangeByBusiStep extends BaseSegmentStep<GlLedgerAcctBal,GlLedgerAcctBal> {
    private static Logger logger= LoggerFactory.getLogger(GlProdElementChangeByBusiStep.class);
    @Resource
    private GlProdElementChangeDao glProdElementChangeDao;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlLedgerPostBalDao glLedgerPostBalDao;
    @Resource
    private GlLedgerSubjectChangeDao glLedgerSubjectChangeDao;

    /**
     * Each segment runs as its own single sub-segment: the context's segment is wrapped in a
     * one-element list, or an empty list is returned when the context has none.
     */
    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        if(Objects.isNull(segment)) {
            return new ArrayList<>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    /**
     * Pending records are checked before any segments are built; with none, an empty list comes
     * back and the base class is never asked for segments, so no balances are read or written.
     */
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation location) {
        GlProdElementChange glProdElementChange = new GlProdElementChange();
        glProdElementChange.setStatus("A");
        // The run date is read from the system table on each call, so every method sees the same
        // pending set only while the run date and record statuses stay unchanged.
        glProdElementChange.setEffectDate(glSystemDao.selectGlSystem(new GlSystem()).getRunDate());
        List<GlProdElementChange> glProdElementChanges = glProdElementChangeDao.selectList(glProdElementChange);
        if(BusiUtil.isNull(glProdElementChanges)) {
            return new ArrayList<>();
        }
        return super.getSegmentList(partitionContext,location);
    }

    /**
     * Product codes and system ids are collected into separate de-duplicated lists, so the filter
     * admits any pairing of them: pending (S1, P1) and (S2, P2) also let a balance for (S1, P2)
     * through, which genGlLedgerSubjectChange then drops by matching both fields against each
     * record.
     */
    @Override
    public void getSegmentCondMap(PartitionContext partitionContext,Map<String, Object> condMap) {
        GlProdElementChange glProdElementChange = new GlProdElementChange();
        glProdElementChange.setStatus("A");
        glProdElementChange.setEffectDate(glSystemDao.selectGlSystem(new GlSystem()).getRunDate());
        List<GlProdElementChange> glProdElementChanges = glProdElementChangeDao.selectList("selectBusiProd",glProdElementChange);
        if(BusiUtil.isNotNull(glProdElementChanges)) {
            Set<String> busiProdSet = glProdElementChanges.stream().map(GlProdElementChange::getBusiProd).collect(Collectors.toSet());
            Set<String> systemIdSet = glProdElementChanges.stream().map(GlProdElementChange::getSystemId).collect(Collectors.toSet());
            condMap.put("busiProdList",new ArrayList<String>(busiProdSet));
            condMap.put("systemIdList",new ArrayList<String>(systemIdSet));
        }
        super.getSegmentCondMap(partitionContext, condMap);
    }

    /**
     * A null or empty chunk is logged at error level and skipped; otherwise the system row and
     * pending records are read once for the chunk, every balance is compared against them, and all
     * resulting rows are written in one batch insert.
     */
    public void writeChunk(StepContext stepContext, List<GlLedgerAcctBal> glLedgerAcctBals) {
        if(!BusiUtil.isNotNull(glLedgerAcctBals)) {
            logger.error("glProdElementChangeStep" + " begin but glLedgerAcctBals size is [0]");
            return;
        }
        logger.info("glProdElementChangeStep" + " begin and glLedgerAcctBals size is [{}]",glLedgerAcctBals.size());

        // Reading the system row once per chunk gives every change row built from this chunk the
        // same effect date.
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        GlProdElementChange glProdElementQuery = new GlProdElementChange();
        glProdElementQuery.setStatus("A");
        glProdElementQuery.setEffectDate(glSystem.getRunDate());
        List<GlProdElementChange> glProdElementChanges = glProdElementChangeDao.selectList(glProdElementQuery);
        List<GlLedgerSubjectChange> glLedgerSubjectChangeList = new ArrayList<>();

        // If the pending set has emptied since segments were built, no balance is compared and
        // nothing is inserted.
        if(BusiUtil.isNotNull(glProdElementChanges)) {
            for(GlLedgerAcctBal glLedgerAcctBal : glLedgerAcctBals) {
                genGlLedgerSubjectChange(glLedgerSubjectChangeList,glLedgerAcctBal,glProdElementChanges,glSystem);
            }
        }
        if(BusiUtil.isNotNull(glLedgerSubjectChangeList)) {
            glLedgerSubjectChangeDao.insertAddBatch(glLedgerSubjectChangeList);
        }
    }

    /**
     * Each pending record is set to Y once every chunk's balances have been compared with it,
     * whether or not it produced a change row.
     */
    @Override
    public void afterStep(PostPositionContext postPositionContext) {
        // Same status and run-date criteria as writeChunk, so as long as the run date has not
        // moved, the records flagged here are the ones the chunks were compared with.
        GlProdElementChange glProdElementQuery = new GlProdElementChange();
        glProdElementQuery.setStatus("A");
        glProdElementQuery.setEffectDate(glSystemDao.selectGlSystem(new GlSystem()).getRunDate());
        List<GlProdElementChange> glProdElementChanges = glProdElementChangeDao.selectList(glProdElementQuery);
        if(BusiUtil.isNotNull(glProdElementChanges)) {
            glProdElementChanges.forEach(item -> item.setStatus("Y"));
            glProdElementChangeDao.updateAddBatch(glProdElementChanges);
        }
    }

    /**
     * 生成总账科目变更信息
     */
    private void genGlLedgerSubjectChange(List<GlLedgerSubjectChange> glLedgerSubjectChangeList,GlLedgerAcctBal glLedgerAcctBal,List<GlProdElementChange> glProdElementChanges,GlSystem glSystem) {
        // A balance goes on to a posted-balance lookup only for pending records matching both its
        // system id and business product; two pending records with the same pair repeat the lookup
        // and add the same rows twice.
        for(GlProdElementChange glProdElementChange : glProdElementChanges) {
            if(!BusiUtil.isEquals(glLedgerAcctBal.getSystemId(), glProdElementChange.getSystemId())) {
                continue;
            }
            if(!BusiUtil.isEquals(glLedgerAcctBal.getBusiProd(), glProdElementChange.getBusiProd())) {
                continue;
            }
            // Posted balances are matched on seven fields of the balance (product, accounting
            // status, internal account key, system id, amount type, branch and currency), so only
            // the same account position is compared.
            GlLedgerPostBal queryParam = new GlLedgerPostBal();
            queryParam.setBusiProd(glLedgerAcctBal.getBusiProd());
            queryParam.setAccountingStatus(glLedgerAcctBal.getAccountingStatus());
            queryParam.setAcctInternalKey(glLedgerAcctBal.getAcctInternalKey());
            queryParam.setSystemId(glLedgerAcctBal.getSystemId());
            queryParam.setAmtType(glLedgerAcctBal.getAmtType());
            queryParam.setBranch(glLedgerAcctBal.getBranch());
            queryParam.setCcy(glLedgerAcctBal.getCcy());
            List<GlLedgerPostBal> glLedgerPostBalList = glLedgerPostBalDao.selectList(queryParam);
            if (BusiUtil.isNull(glLedgerPostBalList)) {
                continue;
            }
            for(GlLedgerPostBal glLedgerPostBal : glLedgerPostBalList) {
                // One row per posted balance whose GL code differs: posted code 2001 against
                // balance code 1001 gives source 2001 and target 1001, while equal codes add
                // nothing.
                if(BusiUtil.isNotEquals(glLedgerAcctBal.getGlCode(), glLedgerPostBal.getGlCode())) {
                    GlLedgerSubjectChange glLedgerSubjectChange = new GlLedgerSubjectChange();
                    // Key fields are copied from the posted balance, which agrees with the balance
                    // on the seven query fields; company is available only from the posted side.
                    glLedgerSubjectChange.setSystemId(glLedgerPostBal.getSystemId());
                    glLedgerSubjectChange.setAcctInternalKey(glLedgerPostBal.getAcctInternalKey());
                    glLedgerSubjectChange.setBranch(glLedgerPostBal.getBranch());
                    glLedgerSubjectChange.setCcy(glLedgerPostBal.getCcy());
                    glLedgerSubjectChange.setBusiProd(glLedgerPostBal.getBusiProd());
                    glLedgerSubjectChange.setAmtType(glLedgerPostBal.getAmtType());
                    glLedgerSubjectChange.setAccountingStatus(glLedgerPostBal.getAccountingStatus());
                    glLedgerSubjectChange.setCompany(glLedgerPostBal.getCompany());
                    glLedgerSubjectChange.setSourceSubjectCode(glLedgerPostBal.getGlCode());
                    glLedgerSubjectChange.setTargetSubjectCode(glLedgerAcctBal.getGlCode());
                    glLedgerSubjectChange.setEffectDate(glSystem.getRunDate());
                    // New rows start with status N, and the timestamp is taken separately for each
                    // row.
                    glLedgerSubjectChange.setStatus("N");
                    glLedgerSubjectChange.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                    glLedgerSubjectChangeList.add(glLedgerSubjectChange);
                }
            }
        }
    }
}
