/*
 * Cleans the configured rows of each table in a chunk without segmentation, using GlSystem's
 * lastRunDate as the cutoff. For each BackRunDateClean entry, writeChunk calls startClean, runs
 * the row's clean statement with a parameter map, then calls endClean. The whole chunk runs in one
 * transaction.
 */
package com.dalnovex.accounting.job.service.back;

import com.dalnovex.accounting.dbmodel.BackRunDateClean;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.runDatebackupClean.api.RunDateBackupCleanService;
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
 * 无分段有条件清理STEP
 */
@Service(
        value = "dateBackNoSegConditionCleanStep"
)
public class DateBackNoSegConditionCleanStep extends BaseSegmentStep<BackRunDateClean, BackRunDateClean> {
    private static Logger logger = LoggerFactory.getLogger(DateBackNoSegConditionCleanStep.class);

    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private RunDateBackupCleanService runDateBackupCleanService;

    public DateBackNoSegConditionCleanStep() {
    }

    @Transactional
    public void writeChunk(StepContext stepContext, List<BackRunDateClean> backRunDateCleanList) {
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        Date runDate = glSystem.getLastRunDate();

        if (BusiUtil.isNotNull(backRunDateCleanList)) {

            for (BackRunDateClean backRunDateClean : backRunDateCleanList) {
                try {
                    runDateBackupCleanService.startClean(backRunDateClean.getBaseTableName());
                    String cleanSqlId = backRunDateClean.getCleanSqlId();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("runDate", runDate);

                    // When no backup table is configured, both table parameters point to the base
                    // table, so a statement that reads backupTableName works on the base table
                    // itself.
                    if (BusiUtil.isNull(backRunDateClean.getBackupTableName())) {
                        params.put("backupTableName", backRunDateClean.getBaseTableName());
                        params.put("cometTableName", backRunDateClean.getBaseTableName());
                    } else {
                        params.put("backupTableName", backRunDateClean.getBackupTableName());
                        params.put("cometTableName", backRunDateClean.getBaseTableName());
                    }

                    // The same date is passed twice: retainDate as a Date object and retainLedger
                    // as text in yyyy-MM-dd HH:mm:ss form, for statements that need either form.
                    String retainLedger = DateUtils.getDateTime(runDate, "yyyy-MM-dd HH:mm:ss");
                    params.put("retainDate", runDate);
                    params.put("retainLedger", retainLedger);
                    runDateBackupCleanService.excuteClean(cleanSqlId, params);
                    runDateBackupCleanService.endClean(backRunDateClean.getBaseTableName());
                } catch (Exception e) {
                    logger.error("{}清理失败,错误信息:{}", backRunDateClean.getBaseTableName(), e);
                    throw Exceptions.createException("SERVICE0033", new Object[]{backRunDateClean.getBaseTableName(), e.getMessage()});
                }
            }
        }
    }
}
