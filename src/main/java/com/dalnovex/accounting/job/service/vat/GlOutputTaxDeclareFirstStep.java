/*
 * Runs one batch segment step over GlFmCurrency items by handing each hook to
 * GlOutTaxDraftServiceImpl. beforePartition and beforeSegment both give the service the tag
 * "vat10". beforeSegment and writeChunk both give it the mode "OFF", so the setup for a segment
 * and the rows written for it carry the same mode. getNamePace gives the step its dotted name, and
 * getSegmentCondMap lets the service fill the segment's conditions.
 */
package com.dalnovex.accounting.job.service.vat;

import com.dalnovex.accounting.dbmodel.GlFmCurrency;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.vat.service.outTax.GlOutTaxDraftServiceImpl;
import com.dalnovex.comet.batch.BatchProfile;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class GlOutputTaxDeclareFirstStep extends BaseSegmentStep<GlFmCurrency, GlFmCurrency> {

    /**
     * This is the same service type as in GlOutputTaxDeclareSecondStep, which differs only by
     * passing "BASE" where this step passes "OFF".
     */
    @Resource
    private GlOutTaxDraftServiceImpl glOutputTaxDraftService;
    
    @Override
    public void beforePartition(PartitionContext partitionContext) {
    	glOutputTaxDraftService.beforePartition(partitionContext, "vat10");
    }
    

    @Override
    public void beforeSegment(StepContext stepContext) {
    	glOutputTaxDraftService.beforeSegment(stepContext, "OFF", "vat10");
    }

    @Override
    public String getNamePace(String param) {
        final String params = "glOutputTaxDeclareDraftStep";
        String nameSpace = null;
        // With no batch namespace configured, the class from getTClass() supplies the prefix, e.g.
        // "com.dalnovex.accounting.dbmodel.GlFmCurrency.glOutputTaxDeclareDraftStep".
        if (BatchProfile.getNamespace() == null) {
            nameSpace = getTClass().getName();
        } else {
            nameSpace = BatchProfile.getNamespace();
        }
        return nameSpace + "." + params;
    }


	@Override
	public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
		// super.getSegmentCondMap is not called here, so the inherited conditions are not added to
		// map.
		glOutputTaxDraftService.getSegmentCondMap(partitionContext,map);
		
	}
    
    public void writeChunk(StepContext stepContext,
            List<GlFmCurrency> item) {
    	// The mode must match the "OFF" given to beforeSegment, so change both together.
    	glOutputTaxDraftService.writeChunk(stepContext, item, "OFF");
    }

}
