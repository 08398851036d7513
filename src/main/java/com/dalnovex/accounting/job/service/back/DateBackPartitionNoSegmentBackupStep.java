/*
 * Backs up the partitions of each configured table for the date in GlSystem's lastRunDate.
 * writeChunk takes a chunk of BackRunDateClean entries and, for each one, lists the table's
 * partitions for that date. It runs the delete and backup statements once per partition, between
 * startBackup and endBackup, and the chunk runs in one transaction.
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
 * 无分段分区备份STEP
 */
@Service(
        value = "dateBackPartitionNoSegmentBackupStep"
)
public class DateBackPartitionNoSegmentBackupStep extends BaseSegmentStep<BackRunDateClean, BackRunDateClean> {

    private static Logger logger = LoggerFactory.getLogger(DateBackPartitionNoSegmentBackupStep.class);

    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private RunDateBackupCleanService runDateBackupCleanService;

    public DateBackPartitionNoSegmentBackupStep() {
    }

    @Transactional
    public void writeChunk(StepContext stepContext, List<BackRunDateClean> backRunDateCleanList) {
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        Date runDate = glSystem.getLastRunDate();

        if (BusiUtil.isNotNull(backRunDateCleanList)) {

            for (BackRunDateClean backRunDateClean : backRunDateCleanList) {
                try {
                    runDateBackupCleanService.startBackup(backRunDateClean.getBaseTableName());
                    String backupSqlId = backRunDateClean.getBackupSqlId();
                    String deleteSqlId = backRunDateClean.getDeleteSqlId();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("backupTableName", backRunDateClean.getBackupTableName());
                    params.put("cometTableName", backRunDateClean.getBaseTableName());
                    // runDate and retainDate both carry lastRunDate as a Date object.
                    params.put("runDate", runDate);
                    params.put("retainDate", runDate);
                    // Partitions are looked up by base table name and date rather than from a
                    // configured name format.
                    List<String> partitionList = runDateBackupCleanService.getPartitionList(backRunDateClean.getBaseTableName(), runDate);
                    // When BusiUtil.isNotNull rejects the list, no backup statement runs, but
                    // endBackup is still called.
                    if (BusiUtil.isNotNull(partitionList)) {
                        for (String partitionName : partitionList) {
                            // partitionName is overwritten in the shared map on each pass, so each
                            // excuteBackup call sees only its own partition.
                            params.put("partitionName", partitionName);
                            runDateBackupCleanService.excuteBackup(deleteSqlId, backupSqlId, params);
                        }
                    }
                    runDateBackupCleanService.endBackup(backRunDateClean.getBaseTableName());

                } catch (Exception e) {
                    logger.error("{}备份失败,错误信息:{}", backRunDateClean.getBaseTableName(), e.getMessage());
                    throw Exceptions.createException("SERVICE0033", new Object[]{backRunDateClean.getBaseTableName(), e.getMessage()});
                }
            }
        }
    }

}
