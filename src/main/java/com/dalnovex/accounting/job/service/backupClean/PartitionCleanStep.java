/*
 * Segment batch step that cleans each due table by partition rather than by row condition. For
 * every chunk of parameter rows it derives a run date from the system record. For each due row it
 * validates the row, marks the table as cleaning and computes a retain date. It then works out
 * which partition names to drop, runs the clean statement once for each name and marks the clean
 * finished. On a sharded database only the first partition id for the retain date is used.
 * Otherwise the service builds the list from the retain date and the row's frequency. Unlike the
 * condition steps, writeChunk is not annotated @Transactional, and the first failing table still
 * stops the loop with SERVICE0033.
 */
package com.dalnovex.accounting.job.service.backupClean;

import com.dalnovex.accounting.backupClean.api.BackupCleanService;
import com.dalnovex.accounting.dbmodel.GlBackupCleanParam;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dbshard.GlDbShardHelper;
import com.dalnovex.accounting.engine.dbshard.config.GlPartitionTableEnum;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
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
 * <p>
 * 清理方式为分区步骤
 *
 */
@Service("partitionCleanStep")
public class PartitionCleanStep extends BaseSegmentStep<GlBackupCleanParam, GlBackupCleanParam> {

    private static Logger logger = LoggerFactory.getLogger(PartitionCleanStep.class);

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private BackupCleanService backupCleanService;

    /**
     * Partition name pattern read from the gl.tdsql.partitionFormat property. The sharded branch
     * fills its *DATE* token itself, and the other branch passes the whole pattern to the service.
     */
    @Value("${gl.tdsql.partitionFormat}")
    private String partitionFormat;

    /**
     * 清理方法
     * @param stepContext
     * @param glBackupCleanParams
     */
    @Override
    public void writeChunk(StepContext stepContext, List<GlBackupCleanParam> glBackupCleanParams) {
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        Date nextRunDate = glSystem.getNextRunDate();
        // runDate is derived from the system's next run date by DateUtils.getLastDay.
        Date runDate = DateUtils.getLastDay(nextRunDate);
        if (BusiUtil.isNotNull(glBackupCleanParams)) {
            for (GlBackupCleanParam glBackupCleanParam : glBackupCleanParams) {
                try {
                    // A row whose next date is still after runDate is skipped, and equal dates
                    // count as due. A null next date throws inside the try and becomes
                    // SERVICE0033.
                    if (runDate.compareTo(glBackupCleanParam.getNextDate()) < 0) {
                        continue;
                    }
                    // Validation runs before the status change, so a row that fails it is never
                    // marked as cleaning.
                    backupCleanService.paramCheckSelfForClean(glBackupCleanParam);
                    //更新表状态为清理中
                    backupCleanService.startClean(glBackupCleanParam.getBaseTableName());
                    // 执行清理语句
                    String cleanSqlId = glBackupCleanParam.getCleanSqlId();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("runDate", runDate);
                    params.put("backupTableName", glBackupCleanParam.getHistTableName());
                    params.put("cometTableName", glBackupCleanParam.getBaseTableName());
                    // The retain date chooses which partitions are cleaned, both in the sharded
                    // branch and in the service call.
                    Date retainDate = backupCleanService.getRetainDate(runDate, glBackupCleanParam.getRetainTimeLimit());
                    params.put("retainDate", retainDate);
                    List<String> partitionList = new ArrayList<>();

                    if(GlDbShardHelper.isShardDb()){
                        // The base table name must match a GlPartitionTableEnum constant exactly.
                        // Otherwise valueOf throws IllegalArgumentException, which ends as
                        // SERVICE0033.
                        GlPartitionTableEnum tableEnum =GlPartitionTableEnum.valueOf(glBackupCleanParam.getBaseTableName());
                        // Only the first id returned is used, and an empty result throws here.
                        // That id replaces *DATE* in partitionFormat to give the single partition
                        // name.
                        String shardDateStr = (String) GlDbShardHelper.getRewritePartitionIds(tableEnum,retainDate).get(0);
                        partitionList.add(partitionFormat.replace("*DATE*", shardDateStr));
                    }else{
                        partitionList=backupCleanService.getPartitionList(retainDate,glBackupCleanParam.getFrequency(), partitionFormat);
                    }
                    if(BusiUtil.isNotNull(partitionList)) {
                        // The same params map is reused for every partition, and only
                        // partitionName is overwritten before each clean call.
                        for (String partitionName : partitionList) {
                            params.put("partitionName", partitionName);
                            backupCleanService.excuteClean(cleanSqlId, params);
                        }
                    }
                    // endClean is still called when the partition list is null or empty, even
                    // though no clean statement ran.
                    backupCleanService.endClean(glBackupCleanParam.getBaseTableName());
                } catch (Exception e) {
                    // Only the exception message is logged here, not the exception object.
                    logger.error("{}清理失败,错误信息:{}", glBackupCleanParam.getBaseTableName(), e.getMessage());
                    throw Exceptions.createException("SERVICE0033", glBackupCleanParam.getBaseTableName(), e.getMessage());
                }
            }
        }
    }
}
