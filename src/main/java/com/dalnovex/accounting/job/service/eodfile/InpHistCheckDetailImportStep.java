/*
 * Loads transaction-history records from an imported end-of-day file and writes them to the
 * history table, sending records that fail to an error table. beforeSegment puts runDate, the
 * product mapping and the comment-mapping service for the systemId into the StepContext.
 * getPageList then reads one page of the file node through the system-specific
 * SystemCommentService and marks the latest file-check detail S or F. writeChunk skips records
 * already stored, converts each remaining record, handles reversals and batch-writes the good and
 * failed records. These methods share state only through StepContext params: systemId, runDate,
 * glProdMappingSystemId, batchFileCheckDetail, batchFileCheck and status.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.convert.BsGlTranHistToGlErrorTranHistConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.engine.GenPostComponent;
import com.dalnovex.accounting.engine.api.ProdMappingService;
import com.dalnovex.accounting.engine.api.SystemCommentMappingService;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.fileaccess.api.SystemCommentService;
import com.dalnovex.accounting.engine.fileaccess.service.SystemDefFactory;
import com.dalnovex.accounting.engine.service.SystemDefMappingFactory;
import com.dalnovex.accounting.engine.service.TranHistWipeService;
import com.dalnovex.accounting.job.base.BatchFileDetailCheckComponent;
import com.dalnovex.accounting.model.AcMappingParamOutPut;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.ErrorUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @summary InpHistCheckDetailImportStep
 */
@Service("inpHistCheckDetailImportStep")
public class InpHistCheckDetailImportStep extends BatchFileDetailCheckComponent<BsGlTranHist, BsGlTranHist> {

    private static final Logger log = LoggerFactory.getLogger(InpHistCheckDetailImportStep.class);
    /**
     * Maximum length of the parse-error text stored on the file-check detail; longer messages are
     * cut to this many characters.
     */
    private static final int MAX_INDEX = 2500;
    /**
     * Data flag stamped on every record read from the file and again on every record before
     * insertion.
     */
    private static final String INP = "INP";
    /**
     * Post flag given to each inserted record; the code comment says it records whether entries
     * have been generated.
     */
    private static final String N = "N";
    @Resource
    private BsGlTranHistDao bsGlTranHistDao;
    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;
    @Resource
    private GenPostComponent genPostComponent;
    @Resource
    private GlErrorTranHistDao glErrorTranHistDao;
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private ProdMappingService prodMappingService;
    @Resource
    private TranHistWipeService tranHistWipeService;

    /**
     * Partition setup uses the systemId from the partition params, together with the fixed group
     * type "TRAN".
     */
    public void beforePartition(PartitionContext batchContext) {
        String systemId = (String) batchContext.getParam("systemId");
        this.beforeSegmentGroupComponent(batchContext, "TRAN", systemId);

    }

    /**
     * centerId is ignored, so every partition lists its nodes from the "INP_TRAN_HIST" source.
     */
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        return super.getNodeListComponent(partitionContext,"INP_TRAN_HIST");
    }

    @Override
    public void beforeSegment(StepContext batchContext) {
        // runDate is read once here and stored, so every chunk in the segment uses the same date
        // for insertSource, reversal lookups and index setting.
        preBatchStepComponent(batchContext);
        batchContext.setParam("runDate", glSystemDao.getDate().getRunDate());

        SystemCommentMappingService flowByGlSystemDef =
                SystemDefMappingFactory.getFlowByGlSystemDef((String) batchContext.getParam("systemId"));
        //获取产品映射信息
        Object prodMapping = prodMappingService.getProdMappingMap((String) batchContext.getParam("systemId"));
        batchContext.setParam("glProdMappingSystemId", prodMapping);
        batchContext.setParam("systemCommentMappingService", flowByGlSystemDef);
    }

    @Override
    public void afterSegment(StepContext batchContext) {
        //更新BATCH_FILE_CHECK表
        this.afterBatchStepComponent(batchContext,"INP_SUM_TRAN_HIST");
    }

    /**
     * Adds no extra segment conditions; the map is left as it was passed in.
     */
    protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> map) {

    }

    public List<BsGlTranHist> getPageList(StepContext batchContext, int offset) {
        DataLocation dataLocation = batchContext.getDataLocation();
        // The node id of the data location is the local file name, both for the file-check lookup
        // and for the file read.
        String node = dataLocation.getNodeId();
        log.info("获取PageList开始node={},tableId={}，stepName={}", node, dataLocation.getTableId(),
                batchContext.getStepName());
        log.info("获取PageList开始node={},tableId={}，stepName={}", node, dataLocation.
                getTableId(), batchContext.getStepName());
        BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
        // The detail with the highest sequence number for this file name is the one updated for
        // this page, and its seqNo also keys the summary BsFileCheck.
        bsFileCheckDetail.setLocalFileName(node);
        //按本地文件名查找序号最大的记录
        BsFileCheckDetail bsFileCheckDetailOne = bsFileCheckDetailDao.selectOne("selectMaxByFileName",
                bsFileCheckDetail);
        // A single timestamp is used so the detail and the summary record the same end time.
        Date now = new Date();
        bsFileCheckDetailOne.setEndDate(now);
        BsFileCheck bsFileCheckOne = new BsFileCheck();
        bsFileCheckOne.setSeqNo(bsFileCheckDetailOne.getSeqNo());
        bsFileCheckOne.setEndDate(now);
        List<BsGlTranHist> bsGlTranHistPoList;
        try {
            SystemCommentService systemCommentService =
                    SystemDefFactory.getFlowByGlSystemDef(batchContext.getParam("systemId").toString());
            // Reads pageSize records starting at offset. For example, offset 2000 with pageSize
            // 1000 returns records 2000 to 2999 of the file.
            bsGlTranHistPoList = systemCommentService.readFileTranHistToList(node, offset, batchContext.getRuntimeProperties().getPageSize());
            if (BusiUtil.isNotNull(bsGlTranHistPoList)) {
                bsGlTranHistPoList.forEach(item -> item.setDataFlag(INP));
            }
            // Reached only when reading and flagging the page both succeeded.
            bsFileCheckDetailOne.setStatus("S");
        } catch (Exception e) {
            // Any read failure ends with status F, a stored error text and an empty page. The step
            // therefore has nothing to write, while the summary endFlag F marks the whole file as
            // failed. For example, a 3000-character message is cut to its first 2500 characters.
            log.error("InpHistCheckDetailImportStep 文件解析失败！>>>", e);
            bsFileCheckDetailOne.setStatus("F");
            String errorDesc = "文件解析失败！" + e;
            if (errorDesc.length() > MAX_INDEX) {
                errorDesc = errorDesc.substring(0, MAX_INDEX);
            }
            bsFileCheckDetailOne.setErrorDesc(errorDesc);
            bsGlTranHistPoList = Collections.emptyList();
            //如果文件解析失败则将文件检查的结束状态改为F
            bsFileCheckOne.setEndFlag("F");
        }
        // Both records are stored whether the read succeeded or failed, so whatever reads these
        // params later sees either S or F.
        batchContext.setParam("batchFileCheckDetail", bsFileCheckDetailOne);
        batchContext.setParam("batchFileCheck", bsFileCheckOne);
        return bsGlTranHistPoList;
    }


    public void writeChunk(StepContext batchContext, List<BsGlTranHist> items) {
        List<BsGlTranHist> bsGlTranHistPos = new ArrayList<>();
        List<GlErrorTranHist> glErrorTranHists = new ArrayList<>();
        // Without a systemId the chunk fails with FILEACCESS0001, and without a matching service
        // it fails with FILEACCESS0002, before any record is touched.
        if (BusiUtil.isNull(batchContext.getParam("systemId"))) {
            throw Exceptions.createException("FILEACCESS0001");
        }
        SystemCommentService systemCommentService = SystemDefFactory
                .getFlowByGlSystemDef(batchContext.getParam("systemId").toString());
        if (BusiUtil.isNull(systemCommentService)) {
            throw Exceptions.createException("FILEACCESS0002");
        }

        Date runDate = (Date) batchContext.getParam("runDate");
        // Every item in the chunk, including duplicates and records that fail later, is passed to
        // insertSource before any checks run.
        systemCommentService.insertSource(items, runDate);
        // Mapping parameters are built once per chunk. Existing transactions for the whole chunk
        // are then fetched in one query as a set of "branch-tradeNo" keys.
        AcMappingParamOutPut param = acMappingParamInitComponent.init();
        //插入历史表前先判断重复
        Set<String> existTrans = bsGlTranHistDao.getExistsTranForEod(items);
        //同交易流生成分录与入库操作
        for (BsGlTranHist bsGlTranHistCheckPo : items) {
            BsGlTranHist bsGlTranHistPo = bsGlTranHistCheckPo;
            try {
                //判断交易是否重复
                if (existTrans.contains(bsGlTranHistPo.getBranch() + "-" + bsGlTranHistPo.getTradeNo())) {
                    continue;
                }
                // If conversion throws, control goes to the catch block and the record becomes an
                // error row instead of a history row.
                genPostComponent.checkCovertFile(bsGlTranHistPo, param, null,(String) batchContext.getParam("systemId"),
                        batchContext.getParam("glProdMappingSystemId"));
                //重设交易历史表的交易状态为INP
                bsGlTranHistPo.setDataFlag(INP);
                //是否已生成分录
                bsGlTranHistPo.setPostFlag(N);
                // The marketing product is copied from the business product on every record that
                // passes conversion.
                bsGlTranHistPo.setMarketingProd(bsGlTranHistPo.getBusiProd());
                //如果冲正标志为X，查询原交易是否存在
                if (BusiUtil.isNotNull(bsGlTranHistPo.getReversal()) && BusiUtil
                        .isEquals(bsGlTranHistPo.getReversal(), "X")) {
                    // For a reversal flagged X, the originals with the given reversalSeqNo on
                    // runDate are counted. If there are none, the record is saved through the wipe
                    // service with "N" and kept out of the history batch.
                    int oriCount = bsGlTranHistDao.selectReversalNorX(bsGlTranHistPo.getReversalSeqNo(), runDate);
                    if (oriCount == 0) {
                        tranHistWipeService.insertBsGlTranHistWipe(bsGlTranHistPo, "N");
                        continue;
                    }
                    // When the original exists, it is updated with "X" before the reversal itself
                    // is added to the batch.
                    bsGlTranHistDao.updateReversalN(bsGlTranHistPo.getReversalSeqNo(), runDate, "X");
                }
                // Only records that pass the duplicate, conversion and reversal checks reach the
                // insert list.
                bsGlTranHistPos.add(bsGlTranHistPo);

            } catch (Exception e) {
                // The failed record is converted as it stands, including any fields changed before
                // the exception.
                GlErrorTranHist glErrorTranHist = BsGlTranHistToGlErrorTranHistConvert.INSTANCE
                        .to(bsGlTranHistPo);
                //获取异常的详细信息
                String errorDesc = ErrorUtil.formatExceptionMessage(e);
                glErrorTranHist.setErrorDesc(errorDesc);
                // Error text is kept to at most 900 characters.
                if (glErrorTranHist.getErrorDesc().length() > 900) {
                    glErrorTranHist.setErrorDesc(glErrorTranHist.getErrorDesc().substring(0, 900));
                }
                glErrorTranHists.add(glErrorTranHist);
            }
        }

        // Setting status false tells later steps that this chunk had failures. No code here ever
        // sets it back to true.
        if (!glErrorTranHists.isEmpty()) {
            //存在错误信息
            Boolean status = false;
            batchContext.setParam("status", status);
            // Earlier error rows with the same branch and tradeNos are deleted first, one delete
            // per branch, so a rerun replaces old error rows instead of duplicating them.
            Map<String, List<GlErrorTranHist>> errorHistDelete = glErrorTranHists.stream()
                    .collect(Collectors.groupingBy(GlErrorTranHist::getBranch));
            for (Map.Entry<String, List<GlErrorTranHist>> entry : errorHistDelete.entrySet()) {
                Map<String, Object> params = new HashMap<>(2);
                params.put("branch", entry.getKey());
                List<String> tradeNos = entry.getValue().stream().map(GlErrorTranHist::getTradeNo)
                        .collect(Collectors.toList());
                params.put("tradeNos", tradeNos);
                glErrorTranHistDao.delete("deleteBySeqNoByList", params);
            }
            glIndexCommon.addGlErrorTranHistIndex(glErrorTranHists);
            //将错误交易信息信息批量插入错误交易表
            glErrorTranHistDao.insertAddBatch(glErrorTranHists);
        }

        //将正确的交易信息批量插入交易历史表
        if (!bsGlTranHistPos.isEmpty()) {
            // Index values are set using runDate before the batch insert.
            glIndexCommon.setBsGlTranHistIndex(bsGlTranHistPos, runDate);
            bsGlTranHistDao.insertAddBatch(bsGlTranHistPos);
            //若错误表存在数据程序需将错误表的数据删除
            Map<String, List<BsGlTranHist>> errorHistDelete = bsGlTranHistPos.stream()
                    .collect(Collectors.groupingBy(BsGlTranHist::getBranch));
            for (Map.Entry<String, List<BsGlTranHist>> entry : errorHistDelete.entrySet()) {
                Map<String, Object> params = new HashMap<>(2);
                params.put("branch", entry.getKey());
                List<String> tradeNos = entry.getValue().stream().map(BsGlTranHist::getTradeNo)
                        .collect(Collectors.toList());
                params.put("tradeNos", tradeNos);
                glErrorTranHistDao.delete("deleteBySeqNoByList", params);
            }
        }
    }

}
