/*
 * Batch step that logs its start and then calls BackupCleanService.updateNextDate inside a
 * transaction.
 */
package com.dalnovex.accounting.job.service.backupClean;

import com.dalnovex.accounting.backupClean.api.BackupCleanService;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 更新下一天
 *
 */
@Service("updateNextDateStep")
public class UpdateNextDateStep extends AbstractTStep {
    private static Logger logger = LoggerFactory.getLogger(UpdateNextDateStep.class);
    @Resource
    private BackupCleanService backupCleanService;
    @Transactional
    public void exe(NormalStepContext normalStepContext) {
        logger.info("updateNextDateStep begin...");
        // The step context is not read, and all work is left to updateNextDate.
        backupCleanService.updateNextDate();
    }
}
