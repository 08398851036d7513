/*
 * A batch step that hands its whole context to the shared entry-file detail/summary check
 * component with no arguments of its own. Its body is the same as InpFileGetTotalCheckTranStep, so
 * the two differ only in their bean names.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.job.base.InpFileDetailSumCheckComponent;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * get分录文件明细表总分核对
 */
@Service("InpFileGetTotalCheckPostStep")
public class InpFileGetTotalCheckPostStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(InpFileGetTotalCheckPostStep.class);

    @Resource
    private InpFileDetailSumCheckComponent inpFileDetailSumCheckComponent;

    public void exe(NormalStepContext batchContext) {
        inpFileDetailSumCheckComponent.exe(batchContext);
    }
}
