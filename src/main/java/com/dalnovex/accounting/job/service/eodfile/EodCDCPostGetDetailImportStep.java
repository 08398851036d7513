/*
 * Loads end-of-day posting history files of type EOD_POST_HIST_CST, stages the raw rows and turns
 * each row into a BsGlPost posting. getNodeIdList lists the files through the base component.
 * beforeSegment and afterSegment hand the segment to its pre and post handlers, the latter with
 * the code EOD_SUM_POST_HIST_CST. getPageList reads a page and records the read outcome for that
 * file as BsFileCheckDetail and BsFileCheck objects in the step context. writeChunk saves the raw
 * BsGlPostVat rows, converts them and skips any posting already stored or repeated in the chunk;
 * rows that fail conversion go to GlErrorPostHist and set the context flag STATUS to N.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostVat;
import com.dalnovex.accounting.dbmodel.GlErrorPostHist;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.api.EntryService;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostVatDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorPostHistDao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.job.base.BatchPostFileTranHistComponent;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("eodCDCPostGetDetailImportStep")
public class EodCDCPostGetDetailImportStep extends BatchPostFileTranHistComponent<BsGlPostVat, BsGlPostVat> {

    private static final Logger log = LoggerFactory.getLogger(EodCDCPostGetDetailImportStep.class);

    private static final int MAX_INDEX = 2500;


    @Resource
    private BsGlPostVatDao bsGlPostVatDao;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;
    @Resource
    private GlErrorPostHistDao glErrorPostHistDao;
    @Resource
    private GlStor glStor;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private EntryService entryService;
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    public List<String> getNodeIdList(PartitionContext partitionContext,
                                      String centerId) {
        return getNodeListComponent(partitionContext, FileTypeEnum.EOD_POST_HIST_CST.getCode());
    }

    public List<BsGlPostVat> getPageList(StepContext batchContext, int offset) {
        DataLocation dataLocation = batchContext.getDataLocation();
        String node = dataLocation.getNodeId();
        log.info("获取PageList开始node={},tableId={}，stepName={}", node, dataLocation.getTableId(), batchContext.getStepName());
        BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
        bsFileCheckDetail.setLocalFileName(node);
        // Expects selectMaxByFileName to return a record for this file name, since its fields are
        // set on the next lines without a check. The same now is used for both end dates.
        BsFileCheckDetail bsFileCheckDetailOne = (BsFileCheckDetail) bsFileCheckDetailDao.selectOne("selectMaxByFileName", bsFileCheckDetail);
        Date now = new Date();
        bsFileCheckDetailOne.setEndDate(now);
        BsFileCheck bsFileCheckOne = new BsFileCheck();
        bsFileCheckOne.setSeqNo(bsFileCheckDetailOne.getSeqNo());
        bsFileCheckOne.setEndDate(now);
        List<BsGlPostVat> bsGlPostVatList;
        try {
            bsGlPostVatList = FileUtil
                    .readFileToList(node, BsGlPostVat.class,
                            offset, batchContext.getRuntimeProperties().getPageSize());
            // A successful read marks the detail S. The BsFileCheck object then carries only seqNo
            // and endDate, with no endFlag.
            bsFileCheckDetailOne.setStatus("S");
        } catch (Exception e) {
            log.error("EodCDCPostGetDetailImportStep 文件解析失败！>>>", e);
            // A parse failure does not stop the step. The detail is marked F, the check gets
            // endFlag F, and an empty page is returned. The description is cut to MAX_INDEX
            // characters, so a 3000-character description keeps its first 2500.
            bsFileCheckDetailOne.setStatus("F");
            String errorDesc = "文件解析失败！" + e;
            if (errorDesc.length() > MAX_INDEX) {
                errorDesc = errorDesc.substring(0, MAX_INDEX);
            }
            bsGlPostVatList = Collections.emptyList();
            bsFileCheckDetailOne.setErrorDesc(errorDesc);
            bsFileCheckOne.setEndFlag("F");
        }
        // Both objects are put into the context on every page under the same keys, so a later page
        // replaces what an earlier page stored.
        batchContext.setParam("batchFileCheckDetail", bsFileCheckDetailOne);
        batchContext.setParam("batchFileCheck", bsFileCheckOne);
        return bsGlPostVatList;
    }

    @Override
    public void beforeSegment(StepContext batchContext) {
        //基类处理
        preBatchStepComponent(batchContext);
    }

    @Override
    public void afterSegment(StepContext batchContext) {

        //处理后置
        afterBatchStepComponent(batchContext, FileTypeEnum.EOD_SUM_POST_HIST_CST.getCode());
    }


    /**
     * The GlSystem and run date are read once per chunk, so every row in the chunk gets the same
     * accounting date and period. Null or empty input skips straight to the insert checks, which
     * then find nothing to write.
     */
    public void writeChunk(StepContext batchContext, List<BsGlPostVat> bsGlPostVatList) {
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        List<BsGlPost> bsGlPostPos = new ArrayList<>();
        List<GlErrorPostHist> glErrorPostHists = new ArrayList<>();
        if (BusiUtil.isNotNull(bsGlPostVatList)) {
            //保存Vat切片源数据
            bsGlPostVatDao.saveBsGlPostVat(bsGlPostVatList);

            // The branch map is loaded once per chunk and shared by every convertEntry call.
            Map<String, GlFmBranch> fmBranchMap = acMappingParamInitComponent.dealGlBranch();
            Set<List<Object>> chunkKeys = new HashSet<>();
            for (BsGlPostVat bsGlPostVat : bsGlPostVatList) {
                try {
                    // Conversion, the existence query and the flag setting share one try. An
                    // exception on any row records only that row as an error, and the loop moves
                    // on to the next row.
                    BsGlPost bsGlPost = entryService.convertEntry(bsGlPostVat, fmBranchMap, glSystem);

                    // The probe object holds the five fields that identify a posting, plus
                    // dataType POST. chunkKey below uses the same five fields in the same order,
                    // so the in-chunk check matches the database check.
                    BsGlPost bsGlPostPo = new BsGlPost();
                    bsGlPostPo.setPostDate(bsGlPostVat.getPostDate());
                    bsGlPostPo.setChannelSeqNo(bsGlPostVat.getChannelSeqNo());
                    bsGlPostPo.setGlCode(bsGlPostVat.getGlCode());
                    bsGlPostPo.setCrDrInd(bsGlPostVat.getCrDrInd());
                    bsGlPostPo.setAmount(bsGlPostVat.getAmount());
                    bsGlPostPo.setDataType("POST");
                    List<BsGlPost> postExistList = bsGlPostDao.selectList(bsGlPostPo);
                    List<Object> chunkKey = Arrays.asList(bsGlPostVat.getPostDate(), bsGlPostVat.getChannelSeqNo(),
                            bsGlPostVat.getGlCode(), bsGlPostVat.getCrDrInd(), bsGlPostVat.getAmount());

                    // Inserts happen only after the loop, so a row matching one already taken in
                    // this chunk is skipped as well.
                    if (BusiUtil.isNull(postExistList) && chunkKeys.add(chunkKey)) {
                        bsGlPost.setDataFlag("EOD");
                        bsGlPost.setStatus("O");
                        bsGlPost.setBalanceDealFlag("N");
                        bsGlPost.setAccountingDate(runDate);
                        bsGlPost.setPeriodNo(getPeriodNo(runDate));
                        bsGlPost.setDataType("POST");
                        bsGlPostPos.add(bsGlPost);
                    }
                } catch (Exception e) {
                    log.error(Arrays.toString(e.getStackTrace()));
                    GlErrorPostHist glErrorPostHist = buildErrorPost(bsGlPostVat, runDate);
                    // The description joins the message and toString, so a null message makes it
                    // start with "null". Anything longer than 4000 characters, say 4500, keeps
                    // only its first 4000.
                    String errorDesc = e.getMessage() + e.toString();
                    if (errorDesc.length() > 4000) {
                        errorDesc = errorDesc.substring(0, 4000);
                    }
                    glErrorPostHist.setErrorDesc(errorDesc);
                    glErrorPostHists.add(glErrorPostHist);
                }
            }
        }

        if (BusiUtil.isNotNull(bsGlPostPos)) {
            // Accepted postings pass through addBatchGlPostIndex and are written with one batch
            // insert per chunk.
            bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(bsGlPostPos));
        }
        if (BusiUtil.isNotNull(glErrorPostHists)) {
            // STATUS is set to N whenever at least one row in the chunk failed; nothing here sets
            // it back.
            batchContext.setParam("STATUS", "N");
            glErrorPostHistDao.insertAddBatch(glErrorPostHists);
        }
    }

    /**
     * Builds an error record from the raw row with fixed defaults: currency CNY, system CST,
     * product fields ALL, profit center 99, seqNo 1 and status O, with the run date as channel,
     * value and reversal date. crDrInd D sets tran and event type to DEBT, and any other value,
     * null included, sets CRET. reversalFlag 1 gives reversal Y and anything else gives N, while
     * the record's own reversalFlag is always N. Each call takes a new id from GlSequences.
     */
    private GlErrorPostHist buildErrorPost(BsGlPostVat bsGlPostVat, Date runDate) {
        GlErrorPostHist glErrorPostHist = new GlErrorPostHist();
        glErrorPostHist.setGlIndexId(GlSequences.getGlErrorPostHistSeq());
        glErrorPostHist.setAccountingDate(runDate);
        glErrorPostHist.setAcctInternalKey(bsGlPostVat.getAcctInternalKey());
        glErrorPostHist.setAmount(bsGlPostVat.getAmount());
        glErrorPostHist.setAmtType("BAL");
        glErrorPostHist.setBalanceDealFlag("N");
        glErrorPostHist.setBaseAcctNo(bsGlPostVat.getBaseAcctNo());
        glErrorPostHist.setBranch(bsGlPostVat.getBranch());
        glErrorPostHist.setBusiProd("ALL");
        glErrorPostHist.setCcy("CNY");
        glErrorPostHist.setChannelDate(runDate);
        glErrorPostHist.setChannelSeqNo(bsGlPostVat.getChannelSeqNo());

        glErrorPostHist.setClientNo(bsGlPostVat.getBranch());
        glErrorPostHist.setCompany(bsGlPostVat.getCompany());
        glErrorPostHist.setCrDrInd(bsGlPostVat.getCrDrInd());
        glErrorPostHist.setDataFlag("EOD");

        glErrorPostHist.setGlCode(bsGlPostVat.getGlCode());
        glErrorPostHist.setMarketingProd("ALL");
        glErrorPostHist.setNarrative(bsGlPostVat.getNarrative());
        glErrorPostHist.setPostDate(bsGlPostVat.getPostDate());
        glErrorPostHist.setProdType("ALL");
        glErrorPostHist.setProfitCenter("99");
        glErrorPostHist.setReference(bsGlPostVat.getChannelSeqNo());
        if ("D".equals(bsGlPostVat.getCrDrInd())) {
            glErrorPostHist.setTranType("DEBT");
            glErrorPostHist.setEventType("DEBT");
        } else {
            glErrorPostHist.setTranType("CRET");
            glErrorPostHist.setEventType("CRET");
        }
        if ("1".equals(bsGlPostVat.getReversalFlag())) {
            glErrorPostHist.setReversal("Y");
        } else {
            glErrorPostHist.setReversal("N");
        }
        glErrorPostHist.setReversalFlag("N");
        glErrorPostHist.setReversalSeqNo(bsGlPostVat.getReversalSeqNo());
        glErrorPostHist.setReversalDate(runDate);
        glErrorPostHist.setSeqNo("1");
        glErrorPostHist.setStatus("O");
        glErrorPostHist.setSystemId("CST");
        glErrorPostHist.setTradeNo(bsGlPostVat.getTradeNo());
        glErrorPostHist.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        glErrorPostHist.setValueDate(runDate);
        glErrorPostHist.setPeriodNo(getPeriodNo(runDate));
        glErrorPostHist.setAcctClientNo(bsGlPostVat.getBranch());
        glErrorPostHist.setTendId(bsGlPostVat.getTendId());
        return glErrorPostHist;
    }

    // 取得当前账期次
    private String getPeriodNo(Date tranDate) {
        int month = DateUtils.getMonth(tranDate);
        return "M" + month;
    }
}
