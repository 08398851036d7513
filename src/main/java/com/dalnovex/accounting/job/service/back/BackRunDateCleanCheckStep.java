/*
 * Triggers the rule check for back-dated reconciliation data cleanup by calling
 * RunDateBackupCleanService.runDateBackupCleanCheck once per execution, after a start log. The
 * step has no logic or error handling of its own, so any exception from the check propagates to
 * the batch framework.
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
 * @description: 补录对账数据清理的规则校验
 */
@Service("backRunDateCleanCheckStep")
public class BackRunDateCleanCheckStep extends AbstractTStep {

    private static Logger logger = LoggerFactory.getLogger(BackRunDateCleanCheckStep.class);

    @Resource
    private RunDateBackupCleanService runDateBackupCleanService;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        logger.info("backupCleanParamCheckStep begin...");
        runDateBackupCleanService.runDateBackupCleanCheck();
    }
}
