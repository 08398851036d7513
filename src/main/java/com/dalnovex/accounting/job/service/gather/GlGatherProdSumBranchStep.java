/*
 * Segmented batch step that builds the product summary by branch: beforeSegment prepares branch
 * data once per segment, and writeChunk hands each non-empty chunk of product group rows to
 * GlGatherProdSumBranchService. The GL branch map from acMappingParamInitComponent and the
 * summary-branch lists derived from it are stored in the step context. That context is passed
 * whole to insertSum, so beforeSegment must run before writeChunk on it.
 */
package com.dalnovex.accounting.job.service.gather;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.FmRptCommon;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlProdGroup;
import com.dalnovex.accounting.engine.api.GlGatherProdSumBranchService;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description: 产品汇总
 */
@Service("glGatherProdSumBranchStep")
public class GlGatherProdSumBranchStep extends BaseSegmentStep<GlProdGroup,GlProdGroup> {

    private static final Logger logger = LoggerFactory.getLogger(GlGatherProdSumBranchStep.class);

    /**
     * Context keys for the branch map and the summary-branch list map set in beforeSegment.
     */
    private static final String BRANCH_MAP = "BRANCH_MAP";
    private static final String SUM_BRANCH_MAP = "SUM_BRANCH_MAP";

    @Resource
    private FmRptCommon fmRptCommon;
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;
    @Resource
    private GlGatherProdSumBranchService glGatherProdSumBranchService;


    /**
     * @Description: 准备机构映射及汇总机构映射
     * @param stepContext segment context
     */
    @Override
    public void beforeSegment(StepContext stepContext) {
        Map<String, GlFmBranch> glFmBranchMap = acMappingParamInitComponent.dealGlBranch();
        // The summary-branch lists are derived from the same branch map that is stored alongside
        // them, so both entries describe one branch set.
        Map<String, List<String>> sumBranchListMap = fmRptCommon.getSumBranchGatherMap(glFmBranchMap);
        stepContext.setParam(BRANCH_MAP,glFmBranchMap);
        stepContext.setParam(SUM_BRANCH_MAP,sumBranchListMap);
    }


    /**
     * @Description: 生成内部汇总表--产品子机构汇总(产品汇总)
     * @param stepContext
     * @param glProdGroupList
     */
    @Override
    public void  writeChunk(StepContext stepContext, List<GlProdGroup> glProdGroupList) {
        logger.info("glGatherSumBranchBaseStep writeChunk begin..the glProdGroupList size in this task is {}", glProdGroupList.size());
        // A chunk that BusiUtil treats as null is logged at error level and skipped without
        // calling the service.
        if(BusiUtil.isNull(glProdGroupList)){
            logger.error("glGatherSumBranchBaseStep writeChunk begin..but the glProdGroupList is empty");
            return;
        }
        glGatherProdSumBranchService.insertSum(stepContext,glProdGroupList);
    }
}
