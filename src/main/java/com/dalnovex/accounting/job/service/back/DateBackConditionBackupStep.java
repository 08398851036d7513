/*
 * Backs up, table by table, the configured rows for the date held in GlSystem's lastRunDate.
 * writeChunk receives a chunk of BackRunDateClean entries. For each one it calls startBackup and
 * endBackup on RunDateBackupCleanService around the backup, passing the delete and backup
 * statement ids with one parameter map.
 */
package com.dalnovex.accounting.job.service.back;

import com.dalnovex.accounting.dbmodel.BackRunDateClean;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.runDatebackupClean.api.RunDateBackupCleanService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 有条件备份STEP
 */
@Service(
        value = "dateBackConditionBackupStep"
)
public class DateBackConditionBackupStep extends BaseSegmentStep<BackRunDateClean, BackRunDateClean> {

    private static Logger logger = LoggerFactory.getLogger(DateBackConditionBackupStep.class);

    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private RunDateBackupCleanService runDateBackupCleanService;

    public DateBackConditionBackupStep() {
    }

    @Transactional
    public void writeChunk(StepContext stepContext, List<BackRunDateClean> backRunDateCleanList) {
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        // The statements receive lastRunDate, not runDate, under the key "runDate".
        Date runDate = glSystem.getLastRunDate();

        // When BusiUtil.isNotNull rejects the chunk, nothing is backed up.
        if (BusiUtil.isNotNull(backRunDateCleanList)) {

            for (BackRunDateClean backRunDateClean : backRunDateCleanList) {
                try {
                    runDateBackupCleanService.startBackup(backRunDateClean.getBaseTableName());
                    String backupSqlId = backRunDateClean.getBackupSqlId();
                    String deleteSqlId = backRunDateClean.getDeleteSqlId();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("runDate", runDate);
                    params.put("backupTableName", backRunDateClean.getBackupTableName());
                    params.put("cometTableName", backRunDateClean.getBaseTableName());
                    // Both statement ids go to excuteBackup with the table names: cometTableName
                    // carries the base table and backupTableName the target table.
                    runDateBackupCleanService.excuteBackup(deleteSqlId, backupSqlId, params);
                    runDateBackupCleanService.endBackup(backRunDateClean.getBaseTableName());
                } catch (Exception e) {
                    logger.error("{}备份失败,错误信息:{}", backRunDateClean.getBaseTableName(), e);
                    throw Exceptions.createException("SERVICE0033", new Object[]{backRunDateClean.getBaseTableName(), e.getMessage()});
                }
            }
        }
    }

}
