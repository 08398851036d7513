/*
 * Cleans table partitions for the date in GlSystem's lastRunDate, table by table, over a chunk of
 * BackRunDateClean entries. writeChunk resolves the partition names for that date and runs the
 * row's clean statement once per partition, between startClean and endClean. How the partitions
 * are found depends on whether GlDbShardHelper reports a sharded database.
 */
package com.dalnovex.accounting.job.service.back;

import com.dalnovex.accounting.dbmodel.BackRunDateClean;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dbshard.GlDbShardHelper;
import com.dalnovex.accounting.engine.dbshard.config.GlPartitionTableEnum;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.runDatebackupClean.api.RunDateBackupCleanService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 分区清理STEP
 */
@Service(
        value = "dateBackPartitionCleanStep"
)
public class DateBackPartitionCleanStep extends BaseSegmentStep<BackRunDateClean, BackRunDateClean> {

    private static Logger logger = LoggerFactory.getLogger(DateBackPartitionCleanStep.class);

    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private RunDateBackupCleanService runDateBackupCleanService;

    /**
     * Partition name pattern read from configuration. In the sharded case its *DATE* placeholder
     * is replaced by the partition id.
     */
    @Value("${gl.tdsql.partitionFormat}")
    private String partitionFormat;

    public DateBackPartitionCleanStep() {
    }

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
                    params.put("backupTableName", backRunDateClean.getBackupTableName());
                    params.put("cometTableName", backRunDateClean.getBaseTableName());
                    params.put("retainDate", runDate);
                    List<String> partitionList = new ArrayList<String>();

                    //根据日期获取分区列表
                    if (GlDbShardHelper.isShardDb()) {
                        String partitionName = (String) GlDbShardHelper.getRewritePartitionIds(GlPartitionTableEnum.valueOf(backRunDateClean.getBaseTableName()), runDate).get(0);
                        // With a format such as "p_*DATE*" and a partition id "X1", the name
                        // becomes "p_X1".
                        partitionList.add(partitionFormat.replace("*DATE*", partitionName));
                    } else {
                        // In the non-sharded case the service builds the list from the date and
                        // the configured format.
                        partitionList = runDateBackupCleanService.getPartitionList(runDate, partitionFormat);
                    }

                    if (BusiUtil.isNotNull(partitionList)) {
                        for (String partitionName : partitionList) {
                            // The same map is reused, so partitionName is overwritten on each pass
                            // and each excuteClean call sees only the current partition.
                            params.put("partitionName", partitionName);
                            runDateBackupCleanService.excuteClean(cleanSqlId, params);
                        }
                    }
                    runDateBackupCleanService.endClean(backRunDateClean.getBaseTableName());
                } catch (Exception e) {
                    // Only the exception message is logged before it is rethrown as SERVICE0033.
                    // endClean is skipped and later entries stay unprocessed.
                    logger.error("{}清理失败,错误信息:{}", backRunDateClean.getBaseTableName(), e.getMessage());
                    throw Exceptions.createException("SERVICE0033", new Object[]{backRunDateClean.getBaseTableName(), e.getMessage()});
                }
            }
        }
    }

}
