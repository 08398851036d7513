/*
 * Hands each chunk of GlFmBranch records, together with the step context, to
 * CoaBackUp.coaSumMulGlAcctBackUp. It adds no segment or setup logic of its own.
 */
package com.dalnovex.accounting.job.service.stateTrans;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.stateTrans.api.CoaBackUp;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("coaSumMulGlAcctBackUpStep")
public class CoaSumMulGlAcctBackUpStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {


    @Resource
    private CoaBackUp coaBackUp;

    public void writeChunk(StepContext stepContext, List<GlFmBranch> item) {
        coaBackUp.coaSumMulGlAcctBackUp(item, stepContext);
    }
}
