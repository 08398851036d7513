/*
 * Runs a batch segment step over GlRptDraftHeader items, passing each hook to
 * GlOutTaxDeclareServiceImpl with the tag "vat10" and the mode "DETAIL". Apart from that mode it
 * is the same as GlOutputTaxDeclareFourthStep, which uses "SUM". The condition map is built in two
 * stages, with the inherited logic first and the service second.
 */
package com.dalnovex.accounting.job.service.vat;

import com.dalnovex.accounting.dbmodel.GlRptDraftHeader;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.vat.service.outTax.GlOutTaxDeclareServiceImpl;
import com.dalnovex.comet.batch.BatchProfile;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class GlOutputTaxDeclareThirdStep extends BaseSegmentStep<GlRptDraftHeader, GlRptDraftHeader>{
	@Resource
	private GlOutTaxDeclareServiceImpl glOutTaxDeclareService;
	
	
	 @Override
	 public void beforePartition(PartitionContext partitionContext) {
	    glOutTaxDeclareService.beforePartition(partitionContext, "vat10");
	 }
	 
    @Override
    public void getSegmentCondMap(PartitionContext partitionContext,
            Map<String, Object> map) {
        super.getSegmentCondMap(partitionContext, map);
        // This runs after the base class, so it sees, and may replace, any keys the base class
        // placed in map.
        glOutTaxDeclareService.getSegmentCondMap(partitionContext, map);

    }

    @Override
    public String getNamePace(String param) {
        final String params = "glOutTaxDeclareStep";
        String nameSpace = null;
        if (BatchProfile.getNamespace() == null) {
            nameSpace = getTClass().getName();
        } else {
            nameSpace = BatchProfile.getNamespace();
        }
        // With the namespace "vat" this returns "vat.glOutTaxDeclareStep", the same name the
        // fourth step produces.
        return nameSpace + "." + params;
    }
    
    @Override
    public void beforeSegment(StepContext stepContext) {
    	glOutTaxDeclareService.beforeSegment(stepContext, "DETAIL", "vat10");
    }
    
    
    public void writeChunk(StepContext stepContext, List<GlRptDraftHeader> item) {
    	// The mode here and in beforeSegment must stay equal, and 2 is passed unchanged, as in the
    	// fourth step.
    	glOutTaxDeclareService.writeChunk(stepContext, item, "DETAIL", 2);
    }
}
