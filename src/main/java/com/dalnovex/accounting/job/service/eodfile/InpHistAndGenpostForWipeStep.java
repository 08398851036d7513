/*
 * Runs the post-import handling of wipe records as a segmented batch step, passing both phases to
 * InpHistAndGenpostForWipeService. beforeSegment lets the service prepare the shared StepContext,
 * and writeChunk hands each chunk of BsGlTranHistWipe records to the service's doHandleWipe in one
 * call. The step itself only adds start and end logging around each call.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsGlTranHistWipe;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @summary Eod文件导入后处理抹账交易的Step
 */
@Service("inpHistAndGenpostForWipeStep")
public class InpHistAndGenpostForWipeStep extends BaseSegmentStep<BsGlTranHistWipe, BsGlTranHistWipe> {

    private static final Logger log = LoggerFactory.getLogger(InpHistAndGenpostForWipeStep.class);

    @Resource
    private InpHistAndGenpostForWipeService inpHistAndGenpostForWipeService;

    @Override
    public void beforeSegment(StepContext batchContext) {
        log.info("InpHistAndGenpostForWipeStep.......beforeSegment start");
        inpHistAndGenpostForWipeService.beforeSegment(batchContext);
        log.info("InpHistAndGenpostForWipeStep.......beforeSegment end");
    }

    /**
     * 业务处理方法
     *
     * @param stepContext 步骤信息
     * @param item        待处理的数据信息
     */
    public void writeChunk(StepContext stepContext, List<BsGlTranHistWipe> item) {
        // The whole chunk goes to the service in a single call, so any per-record checks, skipping
        // or error handling happen inside doHandleWipe and not here.
        log.info("InpHistAndGenpostForWipeStep.......writeChunk start");

        // 处理抹账交易
        inpHistAndGenpostForWipeService.doHandleWipe(stepContext, item);

        log.info("InpHistAndGenpostForWipeStep.......writeChunk end");
    }

}
