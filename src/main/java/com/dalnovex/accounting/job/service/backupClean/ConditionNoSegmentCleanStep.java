/*
 * Segment batch step that runs clean statements for each configured table whose next scheduled
 * date has been reached, with no further segmenting inside a table. For every chunk handed to
 * writeChunk, it reads the system record to derive a run date. For each due row it marks the table
 * as cleaning, builds parameters with two cut-offs, runs the row's clean statement and then marks
 * the clean finished. The first cut-off is a retain date based on the run date. The second is a
 * ledger cut-off string based on the current time. The chunk runs in one Spring transaction, and
 * any failing table stops the loop with SERVICE0033.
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
 * 按条件清理步骤
 *
 */
@Service("conditionNoSegmentCleanStep")
public class ConditionNoSegmentCleanStep extends BaseSegmentStep<GlBackupCleanParam, GlBackupCleanParam> {

    private static Logger logger = LoggerFactory.getLogger(ConditionNoSegmentCleanStep.class);

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private BackupCleanService backupCleanService;

    /**
     * 清理方法
     * @param stepContext
     * @param glBackupCleanParams
     */
    @Override
    @Transactional
    public void writeChunk(StepContext stepContext, List<GlBackupCleanParam> glBackupCleanParams) {
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        Date nextRunDate = glSystem.getNextRunDate();
        // runDate is derived from the system's next run date by DateUtils.getLastDay. It drives
        // both the due check and the retainDate parameter.
        Date runDate = DateUtils.getLastDay(nextRunDate);
        if(BusiUtil.isNotNull(glBackupCleanParams)){
            for (GlBackupCleanParam glBackupCleanParam:glBackupCleanParams) {
                try {
                    // A row is skipped while its next date is later than runDate, and equal dates
                    // are treated as due. A null next date throws inside the try and becomes
                    // SERVICE0033.
                    if(runDate.compareTo(glBackupCleanParam.getNextDate())<0){
                        continue;
                    }
                    //更新表状态为清理中
                    backupCleanService.startClean(glBackupCleanParam.getBaseTableName());
                    // 执行清理语句
                    String cleanSqlId = glBackupCleanParam.getCleanSqlId();
                    // backupTableName carries the history table and cometTableName carries the
                    // base table, for use by the clean statement.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("runDate", runDate);
                    params.put("backupTableName", glBackupCleanParam.getHistTableName());
                    params.put("cometTableName", glBackupCleanParam.getBaseTableName());
                    Date retainDate = backupCleanService.getRetainDate(runDate, glBackupCleanParam.getRetainTimeLimit());
                    // Unlike retainDate, this cut-off is computed from the current clock time with
                    // the same retain limit. Its value therefore depends on when the job actually
                    // runs, not on runDate.
                    Date retainLedgerDate = backupCleanService.getRetainDate(new Date(), glBackupCleanParam.getRetainTimeLimit());
                    // The ledger cut-off is passed as a text value with second precision rather
                    // than as a Date.
                    String retainLedger = DateUtils.getDateTime(retainLedgerDate, "yyyy-MM-dd HH:mm:ss");
                    params.put("retainDate", retainDate);
                    params.put("retainLedger", retainLedger);
                    backupCleanService.excuteClean(cleanSqlId, params);
                    // endClean is reached only after excuteClean returns normally.
                    backupCleanService.endClean(glBackupCleanParam.getBaseTableName());
                } catch (Exception e){
                    logger.error("{}清理失败,错误信息:{}", glBackupCleanParam.getBaseTableName(), e);
                    // The exception is unchecked because writeChunk declares none. Rethrowing
                    // skips the rest of the chunk and, by Spring's default rule, marks the
                    // transaction for rollback.
                    throw Exceptions.createException("SERVICE0033", glBackupCleanParam.getBaseTableName(), e.getMessage());
                }
            }
        }
    }
}
