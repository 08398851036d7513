/*
 * Runs the end check of the rolled-back-date backup cleanup as one batch step, passing all of the
 * work to RunDateBackupCleanService.cleanEndCheck.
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
 * 回拨备份清理结束校验STEP
 */
@Service(value = "dateBackCleanEndCheckStep")
public class DateBackCleanEndCheckStep extends AbstractTStep {

    private static Logger logger = LoggerFactory.getLogger(DateBackCleanEndCheckStep.class);

    @Resource
    private RunDateBackupCleanService runDateBackupCleanService;

    public DateBackCleanEndCheckStep() {
    }

    @Override
    public void exe(NormalStepContext normalStepContext) {
        logger.info("dateBackCleanEndCheckStep begin...");
        // Any exception from cleanEndCheck is not caught here, so it leaves exe and fails the
        // step; the start message is the only log written.
        runDateBackupCleanService.cleanEndCheck();
    }

}
