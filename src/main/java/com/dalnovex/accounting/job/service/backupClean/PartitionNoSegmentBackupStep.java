/*
 * Backs up tables partition by partition, without segmenting, as the write stage of a segment step
 * over GlBackupCleanParam rows. writeChunk derives one run date from the system record and skips
 * each parameter that is not yet due. For each due parameter it marks the backup started, runs the
 * configured backup statement once per partition returned for the retention date, and then marks
 * the backup ended. The first failure stops the chunk by throwing.
 */
package com.dalnovex.accounting.job.service.backupClean;

import com.dalnovex.accounting.backupClean.api.BackupCleanService;
import com.dalnovex.accounting.dbmodel.GlBackupCleanParam;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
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
 * 不分段备份
 *
 */
@Service("partitionNoSegmentBackupStep")
public class PartitionNoSegmentBackupStep extends BaseSegmentStep<GlBackupCleanParam,GlBackupCleanParam>{
    private static Logger logger = LoggerFactory.getLogger(PartitionNoSegmentBackupStep.class);
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private BackupCleanService backupCleanService;
    @Transactional
    public void writeChunk(StepContext stepContext, List<GlBackupCleanParam> glBackupCleanParams) {
        // selectGlSystem is queried with an empty GlSystem as its condition, and the run date
        // comes from its nextRunDate through DateUtils.getLastDay; every parameter in the chunk
        // shares that date.
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        Date nextRunDate = glSystem.getNextRunDate();
        Date runDate = DateUtils.getLastDay(nextRunDate);
        if(BusiUtil.isNotNull(glBackupCleanParams)){
            for(GlBackupCleanParam glBackupCleanParam:glBackupCleanParams){
                try {
                    // A parameter is due when its nextDate is on or before runDate; equal dates
                    // give a compareTo result of 0, so they are processed.
                    if(runDate.compareTo(glBackupCleanParam.getNextDate())<0){
                        continue;
                    }
                    backupCleanService.startBackup(glBackupCleanParam.getBaseTableName());
                    String backupSqlId = glBackupCleanParam.getBackupSqlId();
                    // One map serves every partition of this table, and only partitionName changes
                    // between excuteBackup calls.
                    Map<String, Object> params = new HashMap<>();
                    params.put("backupTableName",glBackupCleanParam.getHistTableName());
                    params.put("cometTableName",glBackupCleanParam.getBaseTableName());
                    params.put("runDate",runDate);
                    Date retainDate = backupCleanService.getRetainDate(runDate, glBackupCleanParam.getRetainTimeLimit());
                    params.put("retainDate",retainDate);
                    List<String> partitionList = backupCleanService.getPartitionList(glBackupCleanParam.getBaseTableName(),retainDate);
                    // With an empty or null partition list, startBackup and endBackup still both
                    // run, with no statement executed between them.
                    if(BusiUtil.isNotNull(partitionList)){
                        for(String partitionName:partitionList){
                            params.put("partitionName",partitionName);
                            backupCleanService.excuteBackup(backupSqlId, params);
                        }
                    }
                    // Reached only when every partition succeeded, because an exception skips
                    // endBackup.
                    backupCleanService.endBackup(glBackupCleanParam.getBaseTableName());
                } catch (Exception e) {
                    logger.error("{}备份失败,错误信息:{}",glBackupCleanParam.getBaseTableName(),e.getMessage());
                    // Rethrowing ends the loop, so later parameters in this chunk are not backed
                    // up.
                    throw Exceptions.createException("SERVICE0033",new Object[]{glBackupCleanParam.getBaseTableName(),e.getMessage()});
                }
            }
        }
    }
}
