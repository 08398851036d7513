/*
 * Runs a batch segment step over GlFmBranch items that forwards segment setup and each written
 * chunk to VatCmptDataAcctService. It overrides neither beforePartition, getNamePace nor
 * getSegmentCondMap, so those come from BaseSegmentStep unchanged.
 */
package com.dalnovex.accounting.job.service.vat;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.vat.api.VatCmptDataAcctService;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description:批量报表计算--代理公共建设征收报表(核算)之清单配置表
 */
@Service("vatCmptDataAcctStep")
public class VatCmptDataAcctStep extends BaseSegmentStep<GlFmBranch,GlFmBranch> {

    private static final Logger log = LoggerFactory.getLogger(VatCmptDataAcctStep.class);

    @Resource
    private VatCmptDataAcctService vatCmptDataAcctService;

    @Override
    public void beforeSegment(StepContext stepContext) {
        vatCmptDataAcctService.beforeSegment(stepContext);
    }

    public void writeChunk(final StepContext stepContext, List<GlFmBranch> item) {
        // Each chunk goes to genReport as given, and an empty list is passed on without a check
        // here.
        vatCmptDataAcctService.genReport(stepContext,item);
    }

}
