/*
 * Turns one running batch step into a list of segment attribute maps and hands them to the sender.
 * The step is looked up as a Spring bean by the "stepName" attribute; a backup step is segmented
 * once per ConfigParam, and any other step once with a default partition context. Only an entry
 * step produces segments; otherwise an empty batch is sent. getSegmentList fans the database nodes
 * out to a thread pool, and each task appends its maps to one shared list. It waits up to three
 * minutes for every node and throws on any node failure or on timeout.
 */
package com.dalnovex.accounting.job.base.backup.common;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.dict.DataDict;
import com.dalnovex.accounting.job.base.AbstractBackupBStep;
import com.dalnovex.accounting.job.base.backup.model.BackupPartitionParam;
import com.dalnovex.accounting.job.base.backup.model.ConfigParam;
import com.dalnovex.comet.batch.api.IBStep;
import com.dalnovex.comet.batch.exception.BatchException;
import com.dalnovex.comet.batch.holder.SpringContextHolder;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.sonic.EntryStepHandler;
import com.dalnovex.comet.batch.sonic.common.SegmentBatchFactory;
import com.dalnovex.comet.commons.NamedThreadFactory;
import com.dalnovex.comet.commons.utils.SpringContextUtil;
import com.dalnovex.comet.commons.utils.StringUtil;
import com.dalnovex.comet.dbsharding.api.HintManager;
import com.dalnovex.sonic.api.utils.JsonUtil;
import com.dalnovex.sonic.executor.api.model.Attributes;
import com.dalnovex.sonic.executor.step.segment.AbstractStepSegmenter;
import com.dalnovex.sonic.executor.step.segment.SegmentRunningStep;
import com.dalnovex.sonic.executor.step.segment.SegmentedStepSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 备份分段逻辑,根据传入的stepName获取分段步骤并调用其分段方法
 */
@Service
public class SegmentBackupBatchExecutorPartition extends AbstractStepSegmenter {
    private static final Logger log = LoggerFactory.getLogger(SegmentBackupBatchExecutorPartition.class);
    /**
     * Attribute key whose value is the Spring bean name of the step to segment.
     */
    public static final String STEP_NAME = "stepName";
    public static final int PAGE_SIZE = 1000;

    /**
     * Entry point: picks the overload by step type, and the finally block clears this thread's MDC
     * so values set for this run do not carry over to the next task on the thread.
     */
    @Override
    public void doSegment(SegmentRunningStep segmentRunningStep, SegmentedStepSender segmentedStepSender) {
        try {
            // 设置MDC参数
            SegmentBatchFactory.setSegMdcParam(segmentRunningStep);

            Attributes attributes = segmentRunningStep.getAttributes();
            Map<String, String> parameters = attributes.getAttributeMap();
            String stepName = parameters.get(STEP_NAME);
            // A bean that is not an IBStep fails here with a ClassCastException, before any
            // segmenting.
            IBStep stepObj = (IBStep) SpringContextHolder.getBean(stepName);
            // Each ConfigParam gets its own context and its own addBatch call, so a step with
            // three configs sends three batches.
            if (stepObj instanceof AbstractBackupBStep) {
                List<ConfigParam> config = ((AbstractBackupBStep) stepObj).getConfigParam();
                // An empty or null config list sends nothing at all, not even an empty batch.
                if (!CollectionUtils.isEmpty(config)) {
                    config.forEach(i -> doSegment(segmentRunningStep, segmentedStepSender, stepObj, i));
                }
            } else {
                // Non-backup steps use the standard context from SegmentBatchFactory instead of
                // one built from a ConfigParam.
                doSegment(segmentRunningStep, segmentedStepSender, stepObj);
            }
        } finally {
            MDC.clear();
        }
    }

    /**
     * Same flow as the three-argument overload, except the partition context is built from the
     * given ConfigParam.
     */
    private void doSegment(SegmentRunningStep segmentRunningStep, SegmentedStepSender segmentedStepSender, IBStep stepObj, ConfigParam configParam) {
        PartitionContext partitionContext = BackupSegmentBatchFactory.buildPostPosition(segmentRunningStep, configParam);
        log.info("分段Step-分段入口:[{}]", partitionContext);
        List<Attributes> attributesList = new ArrayList<>();
        // A step that is not an entry step still calls addBatch, but with an empty list, so it
        // produces no segments.
        if (!EntryStepHandler.isEntryStep(partitionContext.getRuntimeProperties())) {
            segmentedStepSender.addBatch(attributesList);
            return;
        }

        // stepObj is already typed IBStep, so this test is false only for a null bean, which then
        // ends in the BatchException.
        if (stepObj instanceof IBStep) {
            IBStep step = stepObj;
            attributesList = buildSegment(segmentRunningStep, step, partitionContext);
            if (log.isDebugEnabled()) {
                log.debug("分段Step-返回的分段信息:[{}]", attributesList);
            }
            log.info("分段Step-返回的分段信息大小:[{}]", attributesList.size());
            // 发送分段信息
            segmentedStepSender.addBatch(attributesList);
        } else {
            throw new BatchException("不支持的Step类型");
        }
    }

    private void doSegment(SegmentRunningStep segmentRunningStep, SegmentedStepSender segmentedStepSender, IBStep stepObj) {
        PartitionContext partitionContext = SegmentBatchFactory.buildPostPosition(segmentRunningStep);
        log.info("分段Step-分段入口:[{}]", partitionContext);
        List<Attributes> attributesList = new ArrayList<>();
        if (!EntryStepHandler.isEntryStep(partitionContext.getRuntimeProperties())) {
            segmentedStepSender.addBatch(attributesList);
            return;
        }

        if (stepObj instanceof IBStep) {
            IBStep step = stepObj;
            attributesList = buildSegment(segmentRunningStep, step, partitionContext);
            if (log.isDebugEnabled()) {
                log.debug("分段Step-返回的分段信息:[{}]", attributesList);
            }
            log.info("分段Step-返回的分段信息大小:[{}]", attributesList.size());
            // 发送分段信息
            segmentedStepSender.addBatch(attributesList);
        } else {
            throw new BatchException("不支持的Step类型");
        }
    }

    /**
     * beforePartition runs first and afterPartition always runs in finally, even when
     * getSegmentList throws; the error is logged and rethrown unchanged.
     */
    private List<Attributes> buildSegment(SegmentRunningStep segmentRunningStep, IBStep step, PartitionContext partitionContext) {
        try {
            log.info("分段Step-buildSegment开始!");
            step.beforePartition(partitionContext);
            List<HashMap> hashMapList = getSegmentList(segmentRunningStep, step, partitionContext);
            List<Attributes> attributesList = new ArrayList<>();
            int size = hashMapList.size();
            for (int i = 0; i < size; i++) {
                Attributes segAttributes = new Attributes(hashMapList.get(i));
                attributesList.add(segAttributes);
                // Progress is i/size, so it stops short of 1: with 4 segments it is set to 0,
                // 0.25, 0.5 and 0.75.
                segmentRunningStep.setCompletedPercentage((double) i / hashMapList.size());
            }
            return attributesList;
        } catch (Exception e) {
            log.error("分段Step-BuildSegment Error:[{}]-[{}]", e.getMessage(), e);
            throw e;
        } finally {
            step.afterPartition(partitionContext);
        }
    }

    /**
     * 获取分段信息
     *
     * @param segmentRunningStep
     * @param step
     * @param partitionContext
     * @return
     */
    public List<HashMap> getSegmentList(SegmentRunningStep segmentRunningStep, IBStep step, PartitionContext partitionContext) {
        // Worker threads append to this list, and every add is guarded by synchronizing on the
        // list itself. The order across nodes follows task completion, not node order.
        List<HashMap> hashMapLinkedList = new LinkedList<>();

        // 获取所有的数据库节点
        List<String> nodes = step.getNodeIdList(partitionContext, null);
        // With no nodes, an empty list is returned before any thread pool is created.
        if (null == nodes || nodes.size() == 0) {
            return hashMapLinkedList;
        }
        // A step that is not a backup step has no backup settings to pass on.
        PartitionParam partitionParam = partitionContext.getPartitionParam();
        BackupPartitionParam backupPartitionParam = partitionParam instanceof BackupPartitionParam
                ? (BackupPartitionParam) partitionParam : new BackupPartitionParam();
        // These values are read once here and then only read by every worker task.
        String entity = backupPartitionParam.getEntity();
        String keyField = backupPartitionParam.getKeyField();
        String backupTableName = backupPartitionParam.getBackupTableName();
        String cometTableName = backupPartitionParam.getCometTableName();
        String partitionName = backupPartitionParam.getPartitionName();
        String segmentSql = backupPartitionParam.getSegmentSql();
        Map<String, Object> paramMap = backupPartitionParam.getParamMap();
        log.info("分段Step-当前任务的数据库节点:[{}]", nodes);
        // 遍历所有的数据库节点，获取所有的数据库节点与表节点信息
        int size = Runtime.getRuntime().availableProcessors() * 2 - 1;
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(size, size, 5L, TimeUnit.SECONDS, new SynchronousQueue<>(), new NamedThreadFactory("backUpPartition"), new ThreadPoolExecutor.CallerRunsPolicy());
        AtomicBoolean isError = new AtomicBoolean(false);
        // One count per node; each task counts down in its finally block, whether it succeeds or
        // fails.
        CountDownLatch countDownLatch = new CountDownLatch(nodes.size());
        final Throwable[] throwable = {null};
        for (String nodePar : nodes) {
            // After a failure, the remaining nodes are never submitted, so their counts never drop
            // and the latch cannot reach zero.
            if (isError.get()){
                break;
            }
            // The Thread is never started; the pool only calls its run method, and the thread name
            // is used to carry the node id into the task.
            Thread thread = new Thread(nodePar) {
                @Override
                public void run() {
                    String node = this.getName();
                    try {
                        // MDC is per thread, so the run identifiers are set again on the pool
                        // thread for this task's log lines.
                        MDC.put("stepRunId", partitionContext.getExeId());
                        MDC.put("stepName", partitionContext.getStepName());
                        GlSystem glSystem = (GlSystem) partitionContext.getParam(AcCommonEnum.SYSTEM.getCode());
                        if (glSystem != null) {
                            MDC.put(DataDict.runDate.toString(), glSystem.getRunDate().toString());
                            // A null run date or last run date throws inside the try and is
                            // treated as a failure of this node.
                            MDC.put(DataDict.lastRunDate.toString(), glSystem.getLastRunDate().toString());
                        }
                        if (segmentRunningStep != null) {
                            MDC.put("jobId", segmentRunningStep.getJobId());
                            // When the running step is present, its stepRunId replaces the one set
                            // from the partition context.
                            MDC.put("stepRunId", segmentRunningStep.getStepRunId());
                            MDC.put("stepId", segmentRunningStep.getStepId());
                            MDC.put("jobRunId", segmentRunningStep.getJobRunId());
                        }
                        // 获取每个数据库节点下的数据库表节点
                        List<String> tableIds = step.getTableIdList(partitionContext, null, node);
                        log.info("分段Step-当前任务执行数据库节点与表节点信息-[{}]-[{}]", node, tableIds);
                        for (String tableId : tableIds) {
                            DataLocation dataLocation = new DataLocation(null, node, tableId);
                            // 获取每个数据库节点下的所有数据库表的所有分段信息
                            List<Segment> segments = step.getSegmentList(partitionContext, dataLocation);
                            log.info("分段Step-分段信息:[{}]", segments);
                            if (null == segments || segments.size() == 0) {
                                continue;
                            }
                            // 遍历每个表的分段信息,添加上字段信息
                            for (Segment segment : segments) {
                                HashMap<String, String> attrMap = new LinkedHashMap<>();
                                // Only an empty node id changes: "" becomes "0". Because node is
                                // reassigned, later segments reuse the padded value.
                                if (node.length() < 1) {
                                    node = '0' + node;
                                }
                                // Optional keys are added only when non-empty; the LinkedHashMap
                                // keeps them first, followed by node, tableId, the segment bounds,
                                // the row count and the data center.
                                if (StringUtil.isNotEmpty(entity)) {
                                    attrMap.put("entity", entity);
                                }
                                if (StringUtil.isNotEmpty(keyField)) {
                                    attrMap.put("keyField", keyField);
                                }
                                if (StringUtil.isNotEmpty(backupTableName)) {
                                    attrMap.put("backupTableName", backupTableName);
                                }
                                if (StringUtil.isNotEmpty(partitionName)) {
                                    attrMap.put("partitionName", partitionName);
                                }
                                if (StringUtil.isNotEmpty(segmentSql)) {
                                    attrMap.put("segmentSql", segmentSql);
                                }
                                if (StringUtil.isNotEmpty(cometTableName)) {
                                    // cometTableName is stored under the key "tableName".
                                    attrMap.put("tableName", cometTableName);
                                }
                                if (!CollectionUtils.isEmpty(paramMap)) {
                                    // The attribute values are strings, so paramMap is passed as
                                    // JSON text.
                                    attrMap.put("paramMap", JsonUtil.mapToJson(paramMap));
                                }
                                attrMap.put("node", node);
                                attrMap.put("tableId", tableId);
                                attrMap.put("segmentStart", String.valueOf(segment.getSegmentStart()));
                                attrMap.put("segmentEnd", String.valueOf(segment.getSegmentEnd()));
                                attrMap.put("segmentRowCount", String.valueOf(segment.getSegmentRowCount()));
                                // If the data center cannot be resolved, the exception is
                                // swallowed and the segment simply has no sonic_dataCenter key.
                                try {
                                    HintManager hintManager = SpringContextUtil.getBean(HintManager.class);
                                    attrMap.put("sonic_dataCenter", hintManager.getDataCenter(node));
                                } catch (Exception e) {
                                    // ignore
                                }
                                synchronized (hashMapLinkedList) {
                                    hashMapLinkedList.add(attrMap);
                                }
                            }
                        }
                    } catch (Throwable error) {
                        // Throwable is caught, so even an Error flags the failure and still counts
                        // the latch down. If several nodes fail, whichever one writes last is the
                        // error kept.
                        throwable[0] = error;
                        log.error("分段处理异常:", error);
                        isError.set(true);
                    } finally {
                        countDownLatch.countDown();
                    }
                }
            };
            threadPoolExecutor.execute(thread);
        }

        // The wait is skipped when a failure is already known; otherwise it lasts at most three
        // minutes.
        if (!isError.get()) {
            try {
                countDownLatch.await(3, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                log.error("等待分段结果异常:", e);
                // A worker's error takes precedence, and the interrupt is recorded only when no
                // worker has failed.
                if (throwable[0] == null) {
                    throwable[0] = e;
                }
            }
        }

        // Success requires every node to have counted down with no error; shutdown then only
        // releases the idle pool threads.
        if (countDownLatch.getCount() == 0 && !isError.get()) {
            threadPoolExecutor.shutdown();
            return hashMapLinkedList;
        } else if (throwable[0] != null) {
            log.error("分段异常:", throwable[0]);
            threadPoolExecutor.shutdownNow();
            throw new RuntimeException(throwable[0]);
        } else {
            // 等待超时，直接抛出异常
            log.error("分段执行超时！");
            threadPoolExecutor.shutdownNow();
            throw new RuntimeException("分段执行超时！");
        }
    }
}
