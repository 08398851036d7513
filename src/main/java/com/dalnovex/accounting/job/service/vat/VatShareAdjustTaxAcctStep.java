/*
 * Runs a batch segment step over GlFmBranch items, forwarding segment setup and each chunk to
 * VatShareAdjustTaxAcctService. Its name suffix vatShareSegment is the same as
 * VatShareDataFirstStep's, so under one namespace both steps resolve to one name. Partition and
 * condition hooks are inherited.
 */
package com.dalnovex.accounting.job.service.vat;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.vat.service.vatCmptShare.VatShareAdjustTaxAcctService;
import com.dalnovex.comet.batch.BatchProfile;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * @ClassName: VatShareAdjustTaxAcctStep
 * @Description: 共享数据核算调整数
 * 
 */
@Component
public class VatShareAdjustTaxAcctStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
	/**
     * 此类实现: 清单配置表
     */
    @Resource
    private VatShareAdjustTaxAcctService vatShareAdjustTaxAcctService;
    
    @Override
    public String getNamePace(String param) {
        final String params = "vatShareSegment";
        String nameSpace = null;
        if (BatchProfile.getNamespace() == null) {
            nameSpace = getTClass().getName();
        } else {
            nameSpace = BatchProfile.getNamespace();
        }
        // With the namespace "vat" this returns "vat.vatShareSegment".
        return nameSpace + "." + params;
    }


    @Override
	public void beforeSegment(StepContext stepContext) {
    	vatShareAdjustTaxAcctService.beforeSegment(stepContext);
	}
    
	public void writeChunk(final StepContext stepContext, List<GlFmBranch> item) {
		// Each chunk is passed to genReport as it is, with no filtering here.
		vatShareAdjustTaxAcctService.genReport(stepContext, item);
	}

}
