/*
 * Reverses VAT postings in segmented batches, with an optional systemId filter. Segments are
 * produced only when no systemId is given or when all of its file-check statuses are I; otherwise
 * the run has no segments. beforeSegment stores the tax rules in the step context. writeChunk
 * takes the run date from the GlSystem object in the context, converts the chunk, computes one
 * reversal VatDbEntity, and commits it with no grouping step in between.
 */
package com.dalnovex.accounting.job.service.zzs;

import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.entity.GlTaxRuleEntity;
import com.dalnovex.accounting.vat.entity.VatDbEntity;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("reversalProcessPostStep")
public class ReversalProcessPostStep extends BaseSegmentStep<BsGlTaxPrePost, BsGlTaxPrePost> {
    private static final Logger log = LoggerFactory.getLogger(ReversalProcessPostStep.class);

    @Resource
    private GlStor glStor;

    @Resource
    private IVatService iVatService;

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    /**
     * systemId is added only when it is non-empty, before the base class builds the remaining
     * conditions. Without it, the map gets no systemId key.
     */
    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> conditionModel) {
        String systemId=(String)partitionContext.getParam("systemId");
        if (BusiUtil.isNotNull(systemId)){
            conditionModel.put("systemId",systemId);
        }
        super.getSegmentCondMap(partitionContext, conditionModel);
    }
    /**
     * An empty list means no segments are processed for a given systemId until allStatusIsI
     * reports true for it.
     */
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        //指定systemId时，仅当其文件状态全部为I才分段
        String systemId=(String)partitionContext.getParam("systemId");
        if (BusiUtil.isNull(systemId)){
            return super.getSegmentList(partitionContext, dataLocation);
        }else{
            if(bsFileCheckDao.allStatusIsI(systemId)) {
                return  super.getSegmentList(partitionContext, dataLocation);
            }else {
                return new ArrayList<>();
            }
        }

    }
    @Override
    public void beforeSegment(StepContext stepContext) {
        //初始化税务规则
        List<GlTaxRuleEntity> taxRuleEntities = iVatService.getTaxRuleEntity();
        stepContext.setParam("taxRuleEntities",taxRuleEntities);
         Map<String, Object> conditionModel =new HashMap<>();
         this.getSegmentCondMap(stepContext,conditionModel);
    }

    /**
     * The run date is taken from the GlSystem object stored under the code of AcCommonEnum.SYSTEM,
     * so that entry must be present or this method fails before converting the rows. The whole
     * chunk is reversed and committed in one call each.
     */
    public void writeChunk(StepContext stepContext, List<BsGlTaxPrePost> bsGlTaxPrePostList){

        List<GlTaxRuleEntity> taxRuleEntities =(List<GlTaxRuleEntity>)  stepContext.getParam("taxRuleEntities");
        GlSystem glSystem=(GlSystem) stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
        Date runDate = glSystem.getRunDate();
        VatDbEntity vatDbEntity = iVatService.reversalVatService(iVatService.preModelConvert(bsGlTaxPrePostList), taxRuleEntities);

        iVatService.reversalDbCommit(vatDbEntity,runDate);

    }

}
