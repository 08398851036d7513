/*
 * Runs a batch segment step over GlFmCurrency items by handing every hook to
 * GlOutTaxDraftServiceImpl. It matches GlOutputTaxDeclareFirstStep line for line except for the
 * mode, which is "BASE" here. That mode is given to both beforeSegment and writeChunk, so it must
 * be changed in both places together.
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
public class GlOutputTaxDeclareSecondStep extends BaseSegmentStep<GlFmCurrency, GlFmCurrency> {

    @Resource
    private GlOutTaxDraftServiceImpl glOutputTaxDraftService;
    
    @Override
    public void beforePartition(PartitionContext partitionContext) {
    	glOutputTaxDraftService.beforePartition(partitionContext, "vat10");
    }
    
    @Override
    public void beforeSegment(StepContext stepContext) {
    	glOutputTaxDraftService.beforeSegment(stepContext, "BASE", "vat10");
    }

    @Override
    public String getNamePace(String param) {
        // This uses the same suffix as the first step, so under one namespace both steps produce
        // the same name, e.g. "vat.glOutputTaxDeclareDraftStep".
        final String params = "glOutputTaxDeclareDraftStep";
        String nameSpace = null;
        if (BatchProfile.getNamespace() == null) {
            nameSpace = getTClass().getName();
        } else {
            nameSpace = BatchProfile.getNamespace();
        }
        return nameSpace + "." + params;
    }

	@Override
	public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
		// The inherited conditions are not added here, so the service alone fills map.
		glOutputTaxDraftService.getSegmentCondMap(partitionContext,map);
		
	}
    
    public void writeChunk(StepContext stepContext,
            List<GlFmCurrency> item) {
    	// The mode must stay equal to the "BASE" given to beforeSegment.
    	glOutputTaxDraftService.writeChunk(stepContext, item, "BASE");
    }

}
