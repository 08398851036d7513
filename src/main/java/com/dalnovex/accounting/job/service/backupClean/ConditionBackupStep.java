/*
 * Segment batch step that backs up each configured table whose next scheduled date has been
 * reached. For every chunk of parameter rows handed to writeChunk, it reads the system record to
 * derive a run date. For each due row it marks the table as backing up, runs the row's backup
 * statement with the run date, the table names and a retain date, and then marks the backup
 * finished. The whole chunk runs inside one Spring transaction, and the first table that fails
 * stops the loop.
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
 * <p>
 * 按条件备份步骤
 *
 */
@Service("conditionBackupStep")
public class ConditionBackupStep extends BaseSegmentStep<GlBackupCleanParam, GlBackupCleanParam> {

    private static Logger logger = LoggerFactory.getLogger(ConditionBackupStep.class);

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private BackupCleanService backupCleanService;

    /**
     * 备份方法
     * @param stepContext
     * @param glBackupCleanParams
     */
    @Override
    @Transactional
    public void writeChunk(StepContext stepContext, List<GlBackupCleanParam> glBackupCleanParams) {
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        Date nextRunDate = glSystem.getNextRunDate();
        // runDate comes from the system's next run date through DateUtils.getLastDay. It is used
        // both for the due check below and as the statement's runDate parameter.
        Date runDate = DateUtils.getLastDay(nextRunDate);
        if(BusiUtil.isNotNull(glBackupCleanParams)){
            for (GlBackupCleanParam glBackupCleanParam:glBackupCleanParams) {
                try {
                    // A row is skipped only while its next date is still after runDate, so equal
                    // dates count as due. A null next date throws here, inside the try, and ends
                    // as SERVICE0033.
                    if(runDate.compareTo(glBackupCleanParam.getNextDate())<0){
                        continue;
                    }
                    //更新表状态为备份中
                    backupCleanService.startBackup(glBackupCleanParam.getBaseTableName());
                    // 执行备份语句
                    String backupSqlId = glBackupCleanParam.getBackupSqlId();
                    // Statement parameters: the history table goes under backupTableName and the
                    // base table under cometTableName.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("runDate", runDate);
                    params.put("backupTableName", glBackupCleanParam.getHistTableName());
                    params.put("cometTableName", glBackupCleanParam.getBaseTableName());
                    // The service derives the retain date from runDate and the row's retain time
                    // limit.
                    Date retainDate = backupCleanService.getRetainDate(runDate, glBackupCleanParam.getRetainTimeLimit());
                    params.put("retainDate", retainDate);
                    backupCleanService.excuteBackup(backupSqlId, params);
                    // This is reached only when excuteBackup returns normally, so a failed table
                    // never gets its end-of-backup mark here.
                    backupCleanService.endBackup(glBackupCleanParam.getBaseTableName());
                } catch (Exception e){
                    logger.error("{}备份失败,错误信息:{}", glBackupCleanParam.getBaseTableName(), e);
                    // The exception is unchecked, since writeChunk declares none. Rethrowing
                    // therefore skips the remaining rows of the chunk and, under Spring's default
                    // rule, marks this call's transaction for rollback.
                    throw Exceptions.createException("SERVICE0033", glBackupCleanParam.getBaseTableName(), e.getMessage());
                }
            }
        }
    }
}
