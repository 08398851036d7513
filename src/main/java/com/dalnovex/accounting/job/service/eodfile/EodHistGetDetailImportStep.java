/*
 * Imports end-of-day transaction records from file nodes one page at a time into BsGlTranHist
 * storage, tracks file-check status, and sends records that fail to an error table. beforeSegment
 * puts shared values into the step context: start time, mapping parameters, product mapping,
 * comment mapping service and GlSystem. getPageList and writeChunk read those values back, so
 * beforeSegment must run first. getPageList parses a page and leaves file-check objects with a
 * status in the context. writeChunk assigns index ids, stores source rows, checks each record,
 * handles reversal type X and inserts in batch, falling back to row-by-row inserts; afterSegment
 * logs elapsed time and hands off to afterBatchStepComponent.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.convert.BsGlTranHistToGlErrorTranHistConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.GenPostComponent;
import com.dalnovex.accounting.engine.api.ProdMappingService;
import com.dalnovex.accounting.engine.api.SystemCommentMappingService;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorTranHistDao;
import com.dalnovex.accounting.engine.fileaccess.api.SystemCommentService;
import com.dalnovex.accounting.engine.fileaccess.service.SystemDefFactory;
import com.dalnovex.accounting.engine.service.SystemDefMappingFactory;
import com.dalnovex.accounting.engine.service.TranHistWipeService;
import com.dalnovex.accounting.job.base.BatchPostFileTranHistComponent;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.model.AcMappingParamOutPut;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 交易流水导入
 */
@Service("eodHistGetDetailImportStep")
public class EodHistGetDetailImportStep extends BatchPostFileTranHistComponent<BsGlTranHist, BsGlTranHist> {
    private static final Logger log = LoggerFactory.getLogger(EodHistGetDetailImportStep.class);
    /**
     * Character limit for the file-parse error description in getPageList; putSingleError allows
     * MAX_INDEX+499, that is 2999 characters, for per-record errors.
     */
    private static final int MAX_INDEX = 2500;
    /**
     * Data flag stamped on every parsed record, every accepted record and every error row.
     */
    private static final String EOD = "EOD";
    private static final String IFBM = "IFBM";
    /**
     * Used as the post flag on accepted records, as the argument to insertBsGlTranHistWipe, and as
     * the STATUS value set when any record in a chunk fails.
     */
    private static final String N = "N";

    @Resource
    private BsGlTranHistDao bsGlTranHistDao;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;
    @Resource
    private GenPostComponent genPostComponent;
    @Resource
    private GlErrorTranHistDao glErrorTranHistDao;
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;
    @Resource
    private GlStor glStor;
    @Resource
    private ProdMappingService prodMappingService;
    @Resource
    private TranHistWipeService tranHistWipeService;
    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        // Node ids are listed under the "EOD_TRAN_HIST" type; getPageList later uses the data
        // location's node id as a local file name.
        return this.getNodeListComponent(partitionContext,"EOD_TRAN_HIST");
    }

    @Override
    public void beforeSegment(StepContext batchContext) {
        // Milliseconds since the epoch; afterSegment subtracts this from the current time to log
        // the segment's duration.
        batchContext.setParam("StartDate",System.currentTimeMillis());
        this.preBatchStepComponent(batchContext);
        // Built once per segment and reused for every record's checkCovertFile call in writeChunk.
        AcMappingParamOutPut param = acMappingParamInitComponent.init();
        batchContext.setParam("AcMappingParamOutPut", param);
        // Both lookups read "systemId" from the context, so it must already be set before this
        // step starts.
        SystemCommentMappingService flowByGlSystemDef = SystemDefMappingFactory.getFlowByGlSystemDef((String)batchContext.getParam("systemId"));
        Object prodMapping = prodMappingService.getProdMappingMap((String) batchContext.getParam("systemId"));
        batchContext.setParam("glProdMappingSystemId",prodMapping);

        batchContext.setParam("systemCommentMappingService", flowByGlSystemDef);

        // A GlSystem already in the context is kept; otherwise it is loaded from glStor and
        // written back so writeChunk can find it.
        GlSystem glSystem = (GlSystem)batchContext.getParam(AcCommonEnum.SYSTEM.getCode());
        if (BusiUtil.isNull(glSystem)){
            glSystem = glStor.getGlSystem();
        }
        batchContext.setParam(AcCommonEnum.SYSTEM.getCode(),glSystem);

    }

    @Override
    public void afterSegment(StepContext batchContext) {
        try {
            Long end = System.currentTimeMillis();
            // If StartDate is absent, unboxing null in the subtraction throws; the empty catch
            // swallows it so afterBatchStepComponent still runs.
            Long start =(Long) batchContext.getParam("StartDate");
            Long ca = end-start;
            log.error("EodHistGetDetailImportStep.......afterSegment  haoshi！！！！！"+ca);
        }catch (Exception e){

        }
        // Runs whether or not the timing succeeded, passing the summary type that matches the
        // "EOD_TRAN_HIST" node type.
        this.afterBatchStepComponent(batchContext,"EOD_SUM_TRAN_HIST");
    }

    @Override
    public List<BsGlTranHist> getPageList(StepContext stepContext, int offset) {
        DataLocation dataLocation = stepContext.getDataLocation();
        String node = dataLocation.getNodeId();

        log.info("获取PageList开始node={},tableId={}，stepName={}",node,dataLocation.getTableId(),stepContext.getStepName());

        BsFileCheckDetail queryParam = new BsFileCheckDetail();
        queryParam.setLocalFileName(node);
        //获取文件抽数信息
        BsFileCheckDetail bsFileCheckDetailOne = bsFileCheckDetailDao.selectOne("selectMaxByFileName", queryParam);
        // One timestamp is shared by the end dates of both the detail object and the file-check
        // object.
        Date now = new Date();
        bsFileCheckDetailOne.setEndDate(now);
        //获取文件验证信息
        BsFileCheck bsFileCheckOne = new BsFileCheck();
        bsFileCheckOne.setSeqNo(bsFileCheckDetailOne.getSeqNo());
        bsFileCheckOne.setEndDate(now);
        List<BsGlTranHist> bsGlTranHistPoList;
        try {
            SystemCommentService systemCommentService = SystemDefFactory.getFlowByGlSystemDef(stepContext.getParam("systemId").toString());
            // 文件处理，转换文件数据为实体对象
            bsGlTranHistPoList = systemCommentService.readFileTranHistToList(node, offset, stepContext.getRuntimeProperties().getPageSize());
            // A null or empty page marks both objects "I"; a non-empty page marks the detail "S",
            // leaves the end flag unset and flags each record EOD.
            if (BusiUtil.isNull(bsGlTranHistPoList)){
                bsFileCheckDetailOne.setStatus("I");
                bsFileCheckOne.setEndFlag("I");
            }else {
                bsGlTranHistPoList.forEach(item->item.setDataFlag(EOD));
                bsFileCheckDetailOne.setStatus("S");
            }
        } catch (Exception e) {
            log.error("EodHistGetDetailImportStep 文件解析失败！>>>",e);
            bsFileCheckDetailOne.setStatus("F");
            String errorDesc = "文件解析失败！"+e;
            if (errorDesc.length()>MAX_INDEX) {
                errorDesc = errorDesc.substring(0,MAX_INDEX);
            }
            bsFileCheckDetailOne.setErrorDesc(errorDesc);
            bsGlTranHistPoList = Collections.emptyList();
            bsFileCheckOne.setEndFlag("F");
        }
        // Both objects are only placed in the context under these keys; nothing here persists
        // them.
        stepContext.setParam("batchFileCheckDetail",bsFileCheckDetailOne);
        stepContext.setParam("batchFileCheck",bsFileCheckOne);
        return bsGlTranHistPoList;
    }

    @Override
    public void writeChunk(StepContext batchContext, List<BsGlTranHist> item) {

        // Collects failures from both the per-record loop and the single-row fallback, then writes
        // them in one batch at the end.
        List<GlErrorTranHist> glErrorTranHists = new ArrayList<>();
        if(BusiUtil.isNotNull(item)){
            // A missing systemId (FILEACCESS0001) or an unresolvable service (FILEACCESS0002)
            // aborts the whole chunk before anything is written.
            if (BusiUtil.isNull( batchContext.getParam("systemId"))){
                throw Exceptions.createException("FILEACCESS0001");
            }
            SystemCommentService systemCommentService = SystemDefFactory.getFlowByGlSystemDef(batchContext.getParam("systemId").toString());
            if(BusiUtil.isNull(systemCommentService)){
                throw Exceptions.createException("FILEACCESS0002");
            }

            AcMappingParamOutPut param = (AcMappingParamOutPut)batchContext.getParam("AcMappingParamOutPut");
            GlSystem glSystem = (GlSystem)batchContext.getParam(AcCommonEnum.SYSTEM.getCode());
            if (BusiUtil.isNull(glSystem)){
                glSystem = glStor.getGlSystem();
            }
            Date runDate = glSystem.getRunDate();
            // One sequence value per record, fetched in a single call for runDate and assigned by
            // position. Ids are set before insertSource, so source rows and error rows carry them.
            List<Long> seqs = GlSequences.getBsGlTranHistIndexs(item.size(), runDate);
            for (int i = 0; i <item.size() ; i++) {
                item.get(i).setIndexId(seqs.get(i));
            }
            // Source rows are stored for the whole chunk, including records that later fail the
            // checks below.
            systemCommentService.insertSource(item,runDate);

            List<BsGlTranHist> bsGlTranHistsInsert = new ArrayList<>(item.size());
            for (int i = 0; i < item.size(); i++) {
                BsGlTranHist bsGlTranHistPo = item.get(i);
                try {
                    // Any exception from the check, or from the reversal handling below, moves
                    // only this record to the error list; the loop continues.
                    genPostComponent.checkCovertFile(bsGlTranHistPo, param,runDate,(String) batchContext.getParam("systemId"),batchContext.getParam("glProdMappingSystemId"));
                    bsGlTranHistPo.setMarketingProd(bsGlTranHistPo.getBusiProd());
                    bsGlTranHistPo.setDataFlag(EOD);
                    bsGlTranHistPo.setPostFlag(N);
                    //处理冲正类型为X的流水
                    if(BusiUtil.isNotNull(bsGlTranHistPo.getReversal())&&BusiUtil.isEquals(bsGlTranHistPo.getReversal(),"X")){
                        int oriCount = bsGlTranHistDao.selectReversalNorX(bsGlTranHistPo.getReversalSeqNo(),runDate);
                        // With zero originals, the record goes to the wipe table and continue
                        // keeps it out of bsGlTranHistsInsert.
                        if (oriCount==0){
                            //没有原记录，将X冲正流水插入冲正流水表
                            tranHistWipeService.insertBsGlTranHistWipe(bsGlTranHistPo,N);
                            continue;
                        }else{
                            //更新正常流水和记账后流水表中的原流水数据为正常状态
                            bsGlTranHistDao.updateReversalN(bsGlTranHistPo.getReversalSeqNo(),runDate,"X");
                            bsGlPostDao.updateReversalN(bsGlTranHistPo.getReversalSeqNo(),runDate,"X");
                        }
                    }
                    bsGlTranHistsInsert.add(bsGlTranHistPo);
                } catch (Exception e) {
                    this.putSingleError(glErrorTranHists, bsGlTranHistPo, e);
                }
            }

            if (BusiUtil.isNotNull(bsGlTranHistsInsert)) {
                try {
                    // Tries one batch insert first; any exception switches to the per-record path
                    // below.
                    bsGlTranHistDao.insertAddBatch(bsGlTranHistsInsert);
                } catch (Exception eb) {
                    // Existing records are keyed as branch + "-" + tradeNo, so branch "001" with
                    // tradeNo "T9" matches "001-T9". Matches are skipped without an error, the
                    // rest are inserted one by one, and each single failure becomes an error row.
                    Set<String> existTrans = bsGlTranHistDao.getExistsTranForEod(bsGlTranHistsInsert);
                    for (BsGlTranHist bsGlTranHist : bsGlTranHistsInsert) {
                        try {
                            if (!existTrans.contains((bsGlTranHist.getBranch() + "-" + bsGlTranHist.getTradeNo()))) {
                                bsGlTranHistDao.insert(bsGlTranHist);
                            }
                        } catch (Exception es) {
                            putSingleError(glErrorTranHists, bsGlTranHist, es);
                        }
                    }
                }
            }
        }
        // Only a chunk with errors sets STATUS to N and writes error rows; a clean chunk leaves
        // STATUS untouched.
        if(BusiUtil.isNotNull(glErrorTranHists)){
            batchContext.setParam("STATUS",N);
            glErrorTranHistDao.insertAddBatch(glErrorTranHists);
        }

    }

    /**
     * Converts the failed record into an error row that carries its indexId, the EOD flag, the
     * current time with six fractional digits, and the exception text. A 3500-character message,
     * for example, is cut to its first 2999 characters (MAX_INDEX+499).
     */
    private void putSingleError( List<GlErrorTranHist> glErrorTranHists, BsGlTranHist bsGlTranHist, Exception es) {
        log.error(es.toString());
        GlErrorTranHist glErrorTranHist = BsGlTranHistToGlErrorTranHistConvert.INSTANCE.to(bsGlTranHist);
        glErrorTranHist.setGlIndexId(bsGlTranHist.getIndexId());
        glErrorTranHist.setDataFlag(EOD);
        glErrorTranHist.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        glErrorTranHist.setErrorDesc(es.toString());
        if (BusiUtil.isNotNull(glErrorTranHist.getErrorDesc())&&glErrorTranHist.getErrorDesc().length()>MAX_INDEX+499) {
            glErrorTranHist.setErrorDesc(glErrorTranHist.getErrorDesc().substring(0,MAX_INDEX+499));
        }
        glErrorTranHists.add(glErrorTranHist);
    }
}
