/*
 * Batch step that, when the framework calls exe, logs its start and hands the backup and clean
 * parameter check to the injected BackupCleanService. The step context passed in is not read.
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
 * 备份清理参数检查
 *
 */
@Service("backupCleanParamCheckStep")
public class BackupCleanParamCheckStep extends AbstractTStep {

    private static Logger logger = LoggerFactory.getLogger(BackupCleanParamCheckStep.class);

    @Resource
    private BackupCleanService backupCleanService;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        logger.info("backupCleanParamCheckStep begin...");
        // exe catches nothing, so any exception from the check reaches the batch framework.
        backupCleanService.backupCleanParamCheck();
    }
}
