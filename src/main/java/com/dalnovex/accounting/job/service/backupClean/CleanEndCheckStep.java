/*
 * Batch step that, when the framework calls exe, logs its start and hands the end-of-clean check
 * to the injected BackupCleanService. The step context passed in is not read.
 */
package com.dalnovex.accounting.job.service.backupClean;

import com.dalnovex.accounting.backupClean.api.BackupCleanService;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 清理结束检查
 *
 */
@Service("cleanEndCheckStep")
public class CleanEndCheckStep extends AbstractTStep {

    private static Logger logger = LoggerFactory.getLogger(CleanEndCheckStep.class);

    @Resource
    private BackupCleanService backupCleanService;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        logger.info("cleanEndCheckStep begin...");
        // exe catches nothing, so any exception from this check reaches the batch framework.
        backupCleanService.cleanEndCheck();
    }
}
