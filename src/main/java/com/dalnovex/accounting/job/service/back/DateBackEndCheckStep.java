/*
 * Runs the end check of the rolled-back-date backup as one batch step, passing the work to
 * RunDateBackupCleanService.backupEndCheck.
 */
package com.dalnovex.accounting.job.service.back;

import com.dalnovex.accounting.runDatebackupClean.api.RunDateBackupCleanService;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 回拨备份结束校验
 *
 */
@Service(value = "dateBackEndCheckStep")
public class DateBackEndCheckStep extends AbstractTStep {

    private static Logger logger = LoggerFactory.getLogger(DateBackEndCheckStep.class);

    @Resource
    private RunDateBackupCleanService runDateBackupCleanService;

    public DateBackEndCheckStep() {
    }

    @Override
    public void exe(NormalStepContext normalStepContext) {
        logger.info("dateBackEndCheckStep begin...");
        // Exceptions from backupEndCheck are not caught here, so they fail the step directly.
        runDateBackupCleanService.backupEndCheck();
    }

}
