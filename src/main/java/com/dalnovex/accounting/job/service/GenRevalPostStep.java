/*
 * Generates reversal postings for transaction-history records in a batch step. beforeSegment
 * deletes unposted records and stores a map of subjects keyed by subject code in the step context.
 * writeChunk gathers, for each record, the postings and unposted entries returned by
 * genPostComponent.genReverSalPost. If any record yields an unposted entry, the whole chunk writes
 * no postings and throws; otherwise the postings are indexed and inserted and the history records
 * updated.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.business.entry.GenReverSalPostUnit;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlUngenpostHist;
import com.dalnovex.accounting.engine.GenPostComponent;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.UngenPostComponent;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.exception.BusinessException;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("genRevalPostStep")
public class GenRevalPostStep extends BaseSegmentStep<BsGlTranHist, BsGlTranHist> {

    /**
     * Context key linking the subject map built in beforeSegment to genReverSalPost.
     */
    public static final String AC_SUBJECT_MAP = "acSubjectMap";
    @Resource
    private GlSubjectDao glSubjectDao;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private BsGlTranHistDao bsGlTranHistDao;
    @Resource
    private GenPostComponent genPostComponent;
    @Resource
    private UngenPostComponent ungenPostComponent;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlIndexCommon glIndexCommon;

    private static final Logger log = LoggerFactory.getLogger(GenRevalPostStep.class);

    @Override
    public void beforeSegment(StepContext batchContext) {
        // 删除未生成分录
        ungenPostComponent.deleteUngenPost();
        List<GlSubject> glSubjectList = glSubjectDao.selectAcSubjectInCM();
        // Guava's uniqueIndex builds an immutable map and throws IllegalArgumentException if two
        // subjects share a code, so beforeSegment fails on duplicate codes.
        Map<String, GlSubject> acSubjectImmutableMap = Maps.uniqueIndex(glSubjectList,
                acSubject -> acSubject.getSubjectCode());
        batchContext.setParam(AC_SUBJECT_MAP, acSubjectImmutableMap);
    }

    public void writeChunk(StepContext batchContext, List<BsGlTranHist> glTranHistList) {
        GenReverSalPostUnit reverSalPostUnit = genReverSalPost(batchContext, glTranHistList);
        List<BsGlPost> glPostList = reverSalPostUnit.getBsGlPostList();
        List<GlUngenpostHist> unGenPostList = reverSalPostUnit.getBlUngenpostHistPoList();
        if (log.isDebugEnabled()) {
            log.debug("glPostList.size:---->>>>>>>>" + glPostList.size());
            log.debug("genRevalPost---->>>>finalGlPost:" + glPostList.toString());
        }
        // A single unposted entry blocks the chunk: no postings are inserted, no history records
        // are updated, and SERVICE0010 is thrown after the entries are saved.
        if (BusiUtil.isNotNull(unGenPostList)) {
            String exeId = batchContext.getExeId();
            ungenPostComponent.unGenPost(unGenPostList, exeId);
            throw Exceptions.createException("SERVICE0010");
        } else {
            if (BusiUtil.isNotNull(glPostList)) {
                bsGlPostDao
                        .insertAddBatch(glIndexCommon.addBatchGlPostIndex(glPostList));
            }
            // History records are updated even when the chunk produced no postings.
            bsGlTranHistDao.updateAddBatch("updateBatch", glTranHistList);
        }
    }

    private GenReverSalPostUnit genReverSalPost(StepContext batchContext, List<BsGlTranHist> glTranHistList)
            throws BusinessException {
        GenReverSalPostUnit reverSalPostUnit = new GenReverSalPostUnit();
        // An empty chunk returns a fresh unit without reading the run date or the subject map.
        if (CollectionUtils.isEmpty(glTranHistList)) {
            return reverSalPostUnit;
        }
        Map<String, GlSubject> acSubjectImmutableMap = (Map<String, GlSubject>) batchContext
                .getParam(AC_SUBJECT_MAP);
        // The run date is read once per chunk and shared by every record's reversal postings.
        Date runDate = glSystemDao.getDate().getRunDate();
        // 汇总每笔交易生成的分录及未生成分录
        List<BsGlPost> bsGlPostList = new ArrayList<>();
        List<GlUngenpostHist> ungenpostHistList = new ArrayList<>();
        for (BsGlTranHist glTranHist : glTranHistList) {
            GenReverSalPostUnit genReverSalPostUnit = genPostComponent.genReverSalPost(
                    glTranHist, acSubjectImmutableMap, runDate);
            // Either list from genReverSalPost may be null; only non-null lists are merged into
            // the chunk totals.
            if (genReverSalPostUnit.getBsGlPostList() != null) {
                bsGlPostList.addAll(genReverSalPostUnit.getBsGlPostList());
            }
            if (genReverSalPostUnit.getBlUngenpostHistPoList() != null) {
                ungenpostHistList.addAll(genReverSalPostUnit.getBlUngenpostHistPoList());
            }
        }
        reverSalPostUnit.setBsGlPostList(bsGlPostList);
        reverSalPostUnit.setBlUngenpostHistPoList(ungenpostHistList);
        return reverSalPostUnit;
    }

}
