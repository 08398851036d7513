/*
 * Builds product subject change rows for pending business-product element changes, where pending
 * means status A with an effect date equal to the system run date. getSegmentList skips the step
 * when no pending record exists, getSegmentCondMap restricts the segment query to the pending
 * business products, and writeChunk compares each chunk of ledger account balances with their
 * posted balances. Each posted balance whose GL code differs from the balance's becomes a row
 * holding the old and new subject code and product type, and each chunk's rows are inserted in one
 * batch.
 */
package com.dalnovex.accounting.job.service.change;

import com.dalnovex.accounting.dbmodel.GlLedgerAcctBal;
import com.dalnovex.accounting.dbmodel.GlLedgerPostBal;
import com.dalnovex.accounting.dbmodel.GlProdElementChange;
import com.dalnovex.accounting.dbmodel.GlProdSubjectChange;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlLedgerPostBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdElementChangeDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdSubjectChangeDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 按产品生成产品科目变更记录
 * 处理流程：
 * 1.查询有没有A状态且生效日期为本日的当前产品
 * 2.如果不存在，则不处理
 * 3.如果存在，则比对余额与过账余额的科目，生成产品科目变更记录
 */
@Service("glProdElementChangeStep")
public class GlProdElementChangeStep extends BaseSegmentStep<GlLedgerAcctBal,GlLedgerAcctBal> {
    private static Logger logger= LoggerFactory.getLogger(GlProdElementChangeStep.class);
    @Resource
    private GlProdElementChangeDao glProdElementChangeDao;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlLedgerPostBalDao glLedgerPostBalDao;
    @Resource
    private GlProdSubjectChangeDao glProdSubjectChangeDao;

    /**
     * The context's segment is the only sub-segment, or an empty list is returned when the context
     * has none.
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
     * With no pending record an empty list is returned before the base class builds any segments,
     * so no balances are read.
     */
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation location) {
        GlProdElementChange glProdElementChange = new GlProdElementChange();
        glProdElementChange.setStatus("A");
        glProdElementChange.setEffectDate(glSystemDao.selectGlSystem(new GlSystem()).getRunDate());
        List<GlProdElementChange> glProdElementChanges = glProdElementChangeDao.selectList(glProdElementChange);
        if(BusiUtil.isNull(glProdElementChanges)) {
            return new ArrayList<>();
        }
        return super.getSegmentList(partitionContext,location);
    }

    /**
     * Only product codes are passed as a filter, not system ids, and toList keeps duplicates, so
     * two pending records for one product put that code into busiProdList twice; the system id is
     * matched per record in genGlProdSubjectChange.
     */
    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String,Object> condMap) {
        GlProdElementChange glProdElementChangeQuery = new GlProdElementChange();
        glProdElementChangeQuery.setStatus("A");
        glProdElementChangeQuery.setEffectDate(glSystemDao.selectGlSystem(new GlSystem()).getRunDate());
        List<GlProdElementChange> glProdElementChanges = glProdElementChangeDao.selectList("selectBusiProd",glProdElementChangeQuery);
        if(BusiUtil.isNotNull(glProdElementChanges)) {
            List<String> busiProdList = glProdElementChanges.stream().map(GlProdElementChange::getBusiProd).collect(Collectors.toList());
            condMap.put("busiProdList",busiProdList);
        }
        super.getSegmentCondMap(partitionContext,condMap);
    }

    /**
     * A null or empty chunk is logged and skipped; otherwise the system row and pending records
     * are read once per chunk, so all rows from the chunk share one effect date, and they are
     * written with a single batch insert.
     */
    public void writeChunk(StepContext stepContext, List<GlLedgerAcctBal> glLedgerAcctBals) {
        if(!BusiUtil.isNotNull(glLedgerAcctBals)){
            logger.error("glProdElementChangeStep" + " begin but glLedgerAcctBals size is [0]");
            return;
        }
        logger.info("glProdElementChangeStep" + " begin and glLedgerAcctBals size is [{}]",glLedgerAcctBals.size());

        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        GlProdElementChange glProdElementChangeQuery = new GlProdElementChange();
        glProdElementChangeQuery.setStatus("A");
        glProdElementChangeQuery.setEffectDate(glSystem.getRunDate());
        List<GlProdElementChange> glProdElementChanges = glProdElementChangeDao.selectList(glProdElementChangeQuery);
        List<GlProdSubjectChange> glProdSubjectChangeList = new ArrayList<>();

        if(BusiUtil.isNotNull(glProdElementChanges)) {
            for(GlLedgerAcctBal glLedgerAcctBal : glLedgerAcctBals) {
                genGlProdSubjectChange(glProdSubjectChangeList,glLedgerAcctBal,glProdElementChanges,glSystem);
            }
        }
        if(BusiUtil.isNotNull(glProdSubjectChangeList)) {
            glProdSubjectChangeDao.insertAddBatch(glProdSubjectChangeList);
        }
    }

    /**
     * 生成GlProdSubjectChange
     */
    private void genGlProdSubjectChange(List<GlProdSubjectChange> glProdSubjectChangeList,GlLedgerAcctBal glLedgerAcctBal,List<GlProdElementChange> glProdElementChanges,GlSystem glSystem) {
        // Only pending records with the balance's system id and business product lead to a
        // posted-balance lookup; a duplicated pair repeats the lookup and its rows.
        for(GlProdElementChange glProdElementChange : glProdElementChanges) {
            if(!BusiUtil.isEquals(glLedgerAcctBal.getSystemId(), glProdElementChange.getSystemId())) {
                continue;
            }
            if(!BusiUtil.isEquals(glLedgerAcctBal.getBusiProd(), glProdElementChange.getBusiProd())) {
                continue;
            }
            // The lookup matches the account position on seven fields: branch, currency, amount
            // type, accounting status, system id, internal account key and business product.
            GlLedgerPostBal queryParam = new GlLedgerPostBal();
            queryParam.setBranch(glLedgerAcctBal.getBranch());
            queryParam.setCcy(glLedgerAcctBal.getCcy());
            queryParam.setAmtType(glLedgerAcctBal.getAmtType());
            queryParam.setAccountingStatus(glLedgerAcctBal.getAccountingStatus());
            queryParam.setSystemId(glLedgerAcctBal.getSystemId());
            queryParam.setAcctInternalKey(glLedgerAcctBal.getAcctInternalKey());
            queryParam.setBusiProd(glLedgerAcctBal.getBusiProd());
            List<GlLedgerPostBal> glLedgerPostBalList = glLedgerPostBalDao.selectList(queryParam);
            // No posted balance for the position means nothing to compare and no row.
            if(!BusiUtil.isNotNull(glLedgerPostBalList)) {
                continue;
            }
            for(GlLedgerPostBal glLedgerPostBal : glLedgerPostBalList) {
                // Each branch requires different GL codes and they differ only in whether product
                // types match, so a type change alone adds no row: posted type T1 code 2001
                // against balance type T2 code 1001 gives a row T1 to T2 and 2001 to 1001, while
                // T1 to T2 with both codes 2001 gives none.
                if((BusiUtil.isNotEquals(glLedgerPostBal.getProdType(),glLedgerAcctBal.getProdType()) && BusiUtil.isNotEquals(glLedgerPostBal.getGlCode(),glLedgerAcctBal.getGlCode())) ||
                        (BusiUtil.isEquals(glLedgerPostBal.getProdType(),glLedgerAcctBal.getProdType()) && BusiUtil.isNotEquals(glLedgerPostBal.getGlCode(),glLedgerAcctBal.getGlCode()))) {
                    GlProdSubjectChange glProdSubjectChange = new GlProdSubjectChange();
                    // Each row draws its own amend sequence number.
                    glProdSubjectChange.setAmendSeqNo(GlSequences.getAmendSeq());
                    // Old values come from the posted balance (marketing product, source code,
                    // product type) and new values from the balance (target code, new product
                    // type, amount type expression), with the business product as the shared key.
                    glProdSubjectChange.setMarketingProd(glLedgerPostBal.getMarketingProd());
                    glProdSubjectChange.setBusiProd(glLedgerAcctBal.getBusiProd());
                    glProdSubjectChange.setSourceSubjectCode(glLedgerPostBal.getGlCode());
                    glProdSubjectChange.setTargetSubjectCode(glLedgerAcctBal.getGlCode());
                    glProdSubjectChange.setProdType(glLedgerPostBal.getProdType());
                    glProdSubjectChange.setNewProdType(glLedgerAcctBal.getProdType());
                    // Rows start with pet flag N, the flag GlProdSubjectChangeByProdStep sets to Y
                    // on the rows it processes.
                    glProdSubjectChange.setPetFlag("N");
                    glProdSubjectChange.setEffectDate(glSystem.getRunDate());
                    glProdSubjectChange.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                    glProdSubjectChange.setAmtTypeExp(glLedgerAcctBal.getAmtTypeExp());
                    glProdSubjectChange.setAmendType("2");
                    glProdSubjectChangeList.add(glProdSubjectChange);
                }
            }
        }
    }
}
