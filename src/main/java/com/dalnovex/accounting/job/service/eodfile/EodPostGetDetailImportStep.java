/*
 * Imports end-of-day posting detail files into the posting table, with one file per partition
 * node, and removes duplicates along the way. getNodeIdList supplies the EOD_POST_HIST detail
 * files. getPageList reads one page of a file and records the parse status in the step context,
 * and writeChunk converts and stores that page. Each row is first saved in source form and then
 * converted with the branch map. It is dropped if an equal posting is already in the database or
 * earlier in the same chunk; otherwise it is mapped, indexed and batch-inserted. Rows that fail go
 * to the error history table instead. afterSegment closes the step against the EOD_SUM_POST_HIST
 * summary.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.convert.BsGlPostToGlErrorPostHistConvert;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsFileCheckDetail;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostSource;
import com.dalnovex.accounting.dbmodel.GlErrorPostHist;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.engine.api.EntryService;
import com.dalnovex.accounting.engine.api.GlSystemMappingService;
import com.dalnovex.accounting.engine.convert.BsGlPostSourceToBsGlPostConvert;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorPostHistDao;
import com.dalnovex.accounting.job.base.BatchPostFileTranHistComponent;
import com.dalnovex.accounting.job.mq.MqGlPostComponent;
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
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 日终分录明细文件导入，去重后入库
 */
@Service("eodPostGetDetailImportStep")
public class EodPostGetDetailImportStep extends BatchPostFileTranHistComponent<BsGlPost, BsGlPost> {

    private static final Logger log = LoggerFactory.getLogger(EodPostGetDetailImportStep.class);

    /**
     * Maximum length of the parse-failure text kept on the file check detail; a 3000-character
     * message keeps its first 2500 characters.
     */
    private static final int MAX_INDEX = 2500;

    @Resource
    private BsGlPostDao bsGlPostDao;

    @Resource
    private BsFileCheckDetailDao bsFileCheckDetailDao;

    @Resource
    private MqGlPostComponent mqGlPostComponent;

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
    
    @Resource
    private GlSystemMappingService glSystemMappingService;

    @Override
    public void beforeSegment(StepContext batchContext) {
        preBatchStepComponent(batchContext);
    }

    @Override
    public void afterSegment(StepContext batchContext) {
        afterBatchStepComponent(batchContext, "EOD_SUM_POST_HIST");
    }

    @Override
    public List<BsGlPost> getPageList(StepContext batchContext, int offset) {
        DataLocation dataLocation = batchContext.getDataLocation();
        String node = dataLocation.getNodeId();
        log.info("获取PageList开始node={},tableId={}，stepName={}", node, dataLocation.getTableId(), batchContext.getStepName());
        List<BsGlPost> bsGlPostPoList = new ArrayList<>();
        BsFileCheckDetail bsFileCheckDetail = new BsFileCheckDetail();
        bsFileCheckDetail.setLocalFileName(node);
        // Finds the detail record for this local file name; the result is used directly, so a
        // matching row must exist for the node's file.
        BsFileCheckDetail bsFileCheckDetailOne = bsFileCheckDetailDao.selectOne("selectMaxByFileName", bsFileCheckDetail);
        // One timestamp is shared so the detail record and the file check get the same end date.
        Date now = new Date();
        bsFileCheckDetailOne.setEndDate(now);
        BsFileCheck bsFileCheckOne = new BsFileCheck();
        bsFileCheckOne.setSeqNo(bsFileCheckDetailOne.getSeqNo());
        bsFileCheckOne.setEndDate(now);
        try {
            // Reads pageSize rows starting at offset. A failure marks the detail "F" and the
            // check's end flag "F", and the page comes back empty instead of throwing.
            bsGlPostPoList = FileUtil.readFileToList(node, BsGlPost.class, offset, batchContext.getRuntimeProperties().getPageSize());
            bsFileCheckDetailOne.setStatus("S");
        } catch (Exception e) {
            log.error("EodHistGetDetailImportStep 文件解析失败！>>>", e);
            bsFileCheckDetailOne.setStatus("F");
            String errorDesc = "文件解析失败！" + e;
            if (errorDesc.length() > MAX_INDEX) {
                errorDesc = errorDesc.substring(0, MAX_INDEX);
            }
            bsGlPostPoList = Collections.emptyList();
            bsFileCheckDetailOne.setErrorDesc(errorDesc);
            bsFileCheckOne.setEndFlag("F");
        }
        // Each page call stores newly built status objects under these keys, so the context holds
        // the status of the latest page read.
        batchContext.setParam("batchFileCheckDetail", bsFileCheckDetailOne);
        batchContext.setParam("batchFileCheck", bsFileCheckOne);
        return bsGlPostPoList;
    }

    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        return getNodeListComponent(partitionContext, "EOD_POST_HIST");
    }

    @Override
    public void writeChunk(StepContext batchContext, List<BsGlPost> item) {

        // The run date from the system record becomes the accounting date of every accepted row
        // and the source of its period number.
        Date runDate = glStor.getGlSystem().getRunDate();
        List<BsGlPost> bsGlPostPos = new ArrayList<>();
        List<GlErrorPostHist> glErrorPostHists = new ArrayList<>();
        
        if (BusiUtil.isNotNull(item)) {
        	//先查处所有机构号，使用map存储
        	Map<String, GlFmBranch> fmBranchMap = acMappingParamInitComponent.dealGlBranch();
        	//保存原始分录
        	entryService.saveSourceEntry(BsGlPostSourceToBsGlPostConvert.INSTANCE.from(item));	
        	//开始转换
            for (BsGlPost bsGlPost : item) {
                try {
                    BsGlPostSource  bsGlPostSource = BsGlPostSourceToBsGlPostConvert.INSTANCE.from(bsGlPost);
					// The loop variable is reassigned here. The error record in the catch is
					// therefore built from the raw input if conversion threw, and from the
					// converted entry if a later step threw.
					bsGlPost=entryService.convertEntry(bsGlPostSource,fmBranchMap);
					//进行查询判断是否存在于库中
					BsGlPost bsGlPostPo=new BsGlPost();
                    bsGlPostPo.setPostDate(bsGlPost.getPostDate());
                    bsGlPostPo.setReference(bsGlPost.getReference());
                    bsGlPostPo.setGlCode(bsGlPost.getGlCode());
                    bsGlPostPo.setCrDrInd(bsGlPost.getCrDrInd());
                    bsGlPostPo.setAmount(bsGlPost.getAmount());
                    bsGlPostPo.setDataType("POST");
                    List<BsGlPost> postExistList = bsGlPostDao.selectList(bsGlPostPo);
                    // Only the first of several equal entries is kept; later copies are skipped
                    // silently and get no error row.
                    if (BusiUtil.isNull(postExistList) && !existsInChunk(bsGlPostPos, bsGlPost)) {
                        bsGlPost.setDataFlag("EOD");
                        bsGlPost.setStatus("O");
                        bsGlPost.setBalanceDealFlag("N");
                        // 入账日期
                        bsGlPost.setAccountingDate(runDate);
                        // 会计期间
                        bsGlPost.setPeriodNo(getPeriodNo(runDate));
                        bsGlPost.setDataType("POST");
                        bsGlPostPos.add(bsGlPost);
                    }
                } catch (Exception e) {
                    // A failure on one entry is recorded and the loop continues, so one bad row
                    // does not stop the chunk.
                    log.error(Arrays.toString(e.getStackTrace()));
                    GlErrorPostHist glErrorPostHist = BsGlPostToGlErrorPostHistConvert.INSTANCE.to(bsGlPost);
                    glErrorPostHist.setGlIndexId(GlSequences.getGlErrorPostHistSeq());
                    glErrorPostHist.setStatus("O");
                    glErrorPostHist.setAccountingDate(runDate);
                    // The message and toString are joined and cut to 4000 characters before being
                    // stored.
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
            // 调用科目映射
            glSystemMappingService.postListSystemMapping(bsGlPostPos);
            bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(bsGlPostPos));
        }
        if (BusiUtil.isNotNull(glErrorPostHists)) {
            // 更新状态
            batchContext.setParam("STATUS", "N");
            glErrorPostHistDao.insertAddBatch(glErrorPostHists);
        }
    }
    
    //判断本批次中是否已存在相同分录
    private boolean existsInChunk(List<BsGlPost> list, BsGlPost post) {
        for (BsGlPost p : list) {
            if (Objects.equals(p.getPostDate(), post.getPostDate())
                    && Objects.equals(p.getReference(), post.getReference())
                    && Objects.equals(p.getGlCode(), post.getGlCode())
                    && Objects.equals(p.getCrDrInd(), post.getCrDrInd())
                    && Objects.equals(p.getAmount(), post.getAmount())) {
                return true;
            }
        }
        return false;
    }

    //返回期间
    private String getPeriodNo(Date tranDate) {
    	int month = DateUtils.getMonth(tranDate);
    	String periodNo = "M" + month;
    	return periodNo;
    }
}
