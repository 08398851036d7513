/*
 * Runs a backup step synchronously inside this request. It looks up the Spring bean named by
 * stepName and requires it to be an AbstractBackupBStep. For each ConfigParam the step returns, it
 * builds one partition context, calls beforePartition, and walks every node, then every table and
 * every segment to build a list of FullSegments. For each segment it calls beforeSegmentExecute
 * and then the launcher, and it ends the partition with afterStep. The MDC keys stepName and
 * stepRunId tag every log line of the call and are removed in the finally block.
 */
package com.dalnovex.accounting.job.base.backup.service;

import com.dalnovex.accounting.job.base.AbstractBackupBStep;
import com.dalnovex.accounting.job.base.backup.model.BackupPartitionParam;
import com.dalnovex.accounting.job.base.backup.model.ConfigParam;
import com.dalnovex.comet.batch.api.IStep;
import com.dalnovex.comet.batch.api.IStepLauncher;
import com.dalnovex.comet.batch.exception.BatchException;
import com.dalnovex.comet.batch.model.BatchStatus;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.JobExeResult;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.service.model.ExeInput;
import com.dalnovex.comet.batch.service.model.ExeOutput;
import com.dalnovex.comet.batch.service.model.FullSegment;
import com.dalnovex.comet.commons.utils.SpringContextUtil;
import com.dalnovex.comet.dbsharding.api.HintManager;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * <p>
 * Title:</p>
 * <p>
 * Description:批量Service实现类</p>
 */
@Service
public class BackupBatchServiceImpl implements BackupBatchService {

    private static Logger log = LoggerFactory.getLogger(BackupBatchServiceImpl.class);

    /**
     * Executes each per-segment StepContext built in process.
     */
    @Resource
    private IStepLauncher stepLauncher;

    /**
     * The result is always COMPLETED when no exception escapes: per-segment outcomes are not
     * inspected, and any exception from the launcher or a step hook propagates to the caller and
     * stops the remaining configs.
     */
    @Override
    public ExeOutput backupStepExecute(ExeInput exeInput) {
        //远程调用的入口
        try {
            // The MDC is filled before the first log line so that line carries the keys. MDC.clear
            // in the finally block keeps these keys from staying on a reused request thread.
            setMdcParam(exeInput);
            log.info("批量备份测试入口-[{}]", exeInput);

            // 入参有效性检查 stepName、exeId都不能为空
            Assert.hasText(exeInput.getExeId(), "ExeId Not Be Null!");
            // Assert.hasText throws IllegalArgumentException for null, empty or whitespace-only
            // values, so nothing runs without both identifiers.
            Assert.hasText(exeInput.getStepName(), "StepName Not Be Null!");

            String stepName = exeInput.getStepName();
            String exeId = exeInput.getExeId();

            // 查找指定Step,检查Step类型
            IStep iStep = SpringContextUtil.getBean(stepName);
            // A bean of any other type fails here, and so does a null result, because instanceof
            // is false for null.
            if (!(iStep instanceof AbstractBackupBStep)) {
                throw new BatchException("未知的分段类型,StepName:" + stepName);
            }

            AbstractBackupBStep step = (AbstractBackupBStep) iStep;
            List<ConfigParam> config = step.getConfigParam();

            // A null or empty config list runs nothing but is only logged, so the call still
            // reports COMPLETED.
            if (!CollectionUtils.isEmpty(config)) {
                // Configs run one after another in list order; an exception thrown inside the
                // lambda leaves forEach and skips the configs after it.
                config.forEach(i -> {
                    process(exeInput, stepName, exeId, step, i);
                });
            } else {
                log.info("获取配置数据为空,StepName:" + stepName);
            }

            JobExeResult jobExeResult = new JobExeResult();
            jobExeResult.setStatus(BatchStatus.COMPLETED);
            return new ExeOutput(stepName, exeId, jobExeResult);
        } finally {
            MDC.clear();
        }
    }

    private void setMdcParam(ExeInput exeInput) {
        MDC.put("stepName", exeInput.getStepName());
        MDC.put("stepRunId", exeInput.getExeId());
    }


    /**
     * 对于具体的任务执行
     *
     * @param exeInput
     * @param stepName
     * @param exeId
     * @param iStep
     * @param configParam
     */
    private void process(ExeInput exeInput, String stepName, String exeId, AbstractBackupBStep iStep, ConfigParam configParam) {
        // Runs one full partition for a single ConfigParam: hook, enumerate, execute each segment,
        // hook. The same backupPartitionParam object is passed to the partition, segment and
        // post-position contexts.
        log.info("批量备份 configParam -[{}]", configParam);

        // 初始化 PartitionContext，使用 PartitionParam 的子类 BackupPartitionParam
        BackupPartitionParam backupPartitionParam = BackupPartitionParam.buildBackupPartitionParam(configParam);

        // This context is used both by beforePartition and by the node, table and segment queries
        // in buildBackupSegment.
        PartitionContext partitionContext = new PartitionContext(exeId, stepName, backupPartitionParam,
            exeInput.getRuntimeProperties());
        // IStep扩参机制
        partitionContext.putAllIntoParamsMap(configParam.getParamMap());

        log.info("批量测试-分段Step-分段上下文:[{}]", partitionContext);

        // 执行前操作
        iStep.beforePartition(partitionContext);

        // 获取分片数据
        List<FullSegment> segmentList = buildBackupSegment(iStep, partitionContext);
        log.info("批量测试-分段Step-分段数据:[{}]", segmentList);

        // 执行分段节点数据
        for (FullSegment item : segmentList) {
            log.info("批量测试-分段Step-执行分段数据:[{}]", item);
            // The data center comes from the HintManager lookup done while the segment list was
            // built.
            DataLocation dataLocation = new DataLocation(item.getDataCenter(), item.getNode(), item.getTableId());
            // FullSegment holds start, end and row count as strings (see buildBackupSegment), and
            // they are rebuilt into a Segment here. For example, a segment 1..500 with 500 rows
            // travels as "1", "500", "500" and comes back with row count 500.
            StepContext stepContext = new StepContext(exeId, stepName, backupPartitionParam,
                exeInput.getRuntimeProperties(),
                dataLocation,
                new Segment(String.valueOf(item.getStart()), String.valueOf(item.getEnd()), Integer.valueOf(item.getRowCount()))
            );
            // IStep扩参机制
            stepContext.putAllIntoParamsMap(configParam.getParamMap());
            // Marks the context with service=Y, the same flag BatchServiceNew sets for its
            // single-segment path.
            stepContext.setParam("service", "Y");
            log.info("批量测试-分段Step-执行分段上下文:[{}]", stepContext);

            // 执行分段前
            iStep.beforeSegmentExecute(stepContext);
            //执行分段
            stepLauncher.run(stepContext);
            log.info("批量测试-分段Step-执行分段结果:[{}]");
        }
        // Runs once per ConfigParam after every segment has run, and is skipped if any segment
        // throws. It also runs when no segments were found.
        iStep.afterStep(new PostPositionContext(exeId, stepName, backupPartitionParam,exeInput.getRuntimeProperties()));
    }

    /**
     * 获取分段节点
     *
     * @param step
     * @param partitionContext
     * @return
     */
    private List<FullSegment> buildBackupSegment(AbstractBackupBStep step, PartitionContext partitionContext) {
        // Enumeration order is nodes, then the tables of each node, then the segments of each
        // table. A null or empty list at any level skips only that branch. For example, 2 nodes
        // with 3 tables each and 4 segments per table give 24 entries.
        List<FullSegment> result = new LinkedList<>();
        List<String> nodes = step.getNodeIdList(partitionContext, null);

        log.info("批量测试-分段Step-Nodes:[{}]", nodes);
        if (CollectionUtils.isNotEmpty(nodes)) {
            for (String node : nodes) {
                List<String> tableIds = step.getTableIdList(partitionContext, null, node);
                log.info("批量测试-分段Step-TableIds:[{}]", tableIds);
                if (CollectionUtils.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        List<Segment> segments = step.getSegmentList(partitionContext, new DataLocation(null, node, tableId));
                        log.info("批量测试-分段Step-Segments:[{}]", segments);
                        if (CollectionUtils.isNotEmpty(segments)) {
                            for (Segment segment : segments) {
                                try {

                                    // 根据节点ID查询数据中心
                                    HintManager hintManager = SpringContextUtil.getBean(HintManager.class);
                                    String dataCenter = hintManager.getDataCenter(node);
                                    result.add(new FullSegment(node, tableId, String.valueOf(segment.getSegmentStart()),
                                        String.valueOf(segment.getSegmentEnd()),
                                        String.valueOf(segment.getSegmentRowCount()),dataCenter
                                    ));

                                } catch (Exception e) {
                                    throw e;
                                }
                            }
                        }
                    }
                }
            }
        }
        // When there are no nodes, the list is empty and process runs no segments.
        return result;
    }

}
