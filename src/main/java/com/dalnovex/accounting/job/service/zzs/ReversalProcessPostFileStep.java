/*
 * Reverses VAT postings for a chunk of pre-post rows. beforeSegment stores the tax rules and the
 * system run date in the step context. writeChunk converts the whole chunk with preModelConvert,
 * builds one reversal VatDbEntity from it, groups that entity's ledger post list, and commits the
 * reversal with the run date.
 */
package com.dalnovex.accounting.job.service.zzs;

import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;
import com.dalnovex.accounting.engine.GroupInpBsGlPostComponent;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.entity.GlTaxRuleEntity;
import com.dalnovex.accounting.vat.entity.VatDbEntity;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("reversalProcessPostFileStep")
public class ReversalProcessPostFileStep extends BaseSegmentStep<BsGlTaxPrePost, BsGlTaxPrePost> {
    private static final Logger log = LoggerFactory.getLogger(ReversalProcessPostFileStep.class);

    @Resource
    private IVatService iVatService;

    @Resource
    private GlStor glStor;

    @Resource
    private GroupInpBsGlPostComponent groupInpBsGlPostComponent;

    @Override
    public void beforeSegment(StepContext stepContext) {
        //初始化税务规则
        List<GlTaxRuleEntity> taxRuleEntities = iVatService.getTaxRuleEntity();
        stepContext.setParam("taxRuleEntities",taxRuleEntities);
        //取系统运行日期
        Date runDate = glStor.getGlSystem().getRunDate();
        stepContext.setParam("RunDate",runDate);
    }

    /**
     * The whole list goes through a single reversalVatService call, so one VatDbEntity covers
     * every row in the chunk, and it is committed once.
     */
    public void writeChunk(StepContext stepContext, List<BsGlTaxPrePost> bsGlTaxPrePostList){

        List<GlTaxRuleEntity> taxRuleEntities =(List<GlTaxRuleEntity>)  stepContext.getParam("taxRuleEntities");
        Date runDate=(Date) stepContext.getParam("RunDate");
        VatDbEntity vatDbEntity = iVatService.reversalVatService(iVatService.preModelConvert(bsGlTaxPrePostList), taxRuleEntities);
        // A grouping failure is logged and rethrown, so reversalDbCommit below does not run.
        // ProcessPostFileStep also rethrows.
        try {
            groupInpBsGlPostComponent.groupForPostTmpAndPostGroup(vatDbEntity.getBsGlPostList());
        } catch (Exception e) {
            log.error("mq流水接取累计过账异常_{},{}", e.getMessage(), e);
            throw e;
        }
        iVatService.reversalDbCommit(vatDbEntity,runDate);

    }

}
