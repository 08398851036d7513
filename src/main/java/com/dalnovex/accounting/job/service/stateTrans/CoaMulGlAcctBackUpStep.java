/*
 * Backs up multi-group GL account data by passing each chunk of branches, together with the step
 * context, to CoaBackUp.coaMulGlAcctBackUp; the step adds no segment or cleanup logic of its own.
 */
package com.dalnovex.accounting.job.service.stateTrans;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.stateTrans.api.CoaBackUp;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 多组总账账户数据备份
 */
@Service("coaMulGlAcctBackUpStep")
public class CoaMulGlAcctBackUpStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    @Resource
    private CoaBackUp coaBackUp;

    public void writeChunk(StepContext stepContext, List<GlFmBranch> item) {
        coaBackUp.coaMulGlAcctBackUp(item, stepContext);
    }

}
