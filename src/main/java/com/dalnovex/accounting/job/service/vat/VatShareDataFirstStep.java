/*
 * Runs a batch segment step over GlFmBranch items, handing segment setup to
 * VatShareDataService.beforeSegment and each chunk to its genReport. It shares the suffix
 * vatShareSegment with VatShareAdjustTaxAcctStep, which has the same shape but a different
 * service. Partition setup and conditions come from BaseSegmentStep.
 */
package com.dalnovex.accounting.job.service.vat;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.vat.service.vatCmptShare.VatShareDataService;
import com.dalnovex.comet.batch.BatchProfile;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * @Description 批量报表计算--共享数据(分行)
 */
@Component
public class VatShareDataFirstStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    /**
     * 此类实现: 公共报表计算数据
     */
    @Resource
    private VatShareDataService vatShareDataService;
    
    @Override
    public String getNamePace(String param) {
        // This is the same suffix as VatShareAdjustTaxAcctStep, so under the namespace "vat" both
        // give "vat.vatShareSegment".
        final String params = "vatShareSegment";
        String nameSpace = null;
        if (BatchProfile.getNamespace() == null) {
            nameSpace = getTClass().getName();
        } else {
            nameSpace = BatchProfile.getNamespace();
        }
        return nameSpace + "." + params;
    }


    @Override
	public void beforeSegment(StepContext stepContext) {
    	vatShareDataService.beforeSegment(stepContext);
	}
    
	public void writeChunk(final StepContext stepContext, List<GlFmBranch> item) {
		vatShareDataService.genReport(stepContext, item);
	}

}
