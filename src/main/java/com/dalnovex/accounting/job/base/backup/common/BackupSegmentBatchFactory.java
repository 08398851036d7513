/*
 * Builds the PostPositionContext for a backup segment step from the step's attribute map and a
 * ConfigParam. It checks the required config fields, defaults the segment size, builds the
 * partition parameter through BackupPartitionParam, reads paging and threading settings from the
 * attributes, and copies both the attributes and the config's param map into the context. Any
 * failure, such as a missing field or a non-numeric number, is logged and rethrown as
 * BatchException.
 */
package com.dalnovex.accounting.job.base.backup.common;

import com.dalnovex.accounting.job.base.backup.model.BackupPartitionParam;
import com.dalnovex.accounting.job.base.backup.model.ConfigParam;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.exception.BatchException;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.RuntimeProperties;
import com.dalnovex.sonic.executor.api.model.Attributes;
import com.dalnovex.sonic.executor.step.segment.SegmentRunningStep;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public final class BackupSegmentBatchFactory {

    private static Logger log = LoggerFactory.getLogger(BackupSegmentBatchFactory.class);

    /**
     * Default for both the segment size and the page size when neither is configured.
     */
    public static final Integer PAGE_SIZE = 1000;
    /**
     * 根据step属性和配置参数构造后置分片上下文
     */
    public static PostPositionContext buildPostPosition(SegmentRunningStep segmentRunningStep, ConfigParam configParam) {

        // Each Assert.hasLength throws IllegalArgumentException on null or empty text, which the
        // catch below wraps in BatchException.
        try {

            //校验配置参数
            Assert.hasLength(configParam.getSegmentSql(), "分段sql不存在");
            Assert.hasLength(configParam.getCometTableName(), "表名称不存在");
            Assert.hasLength(configParam.getEntity(), "数据实体不存在");
            Assert.hasLength(configParam.getKeyField(), "分段字段不存在");

            Attributes attributes = segmentRunningStep.getAttributes();
            Map<String, String> parameters = attributes.getAttributeMap();
            //未配置分段大小时使用默认值
            configParam.setSegmentSize(BusiUtil.isNull(configParam.getSegmentSize()) ? PAGE_SIZE.toString() : configParam.getSegmentSize());
            // The default segment size set above is written back into the caller's ConfigParam
            // before BackupPartitionParam reads it. pageSize starts at 0 meaning unset: an
            // attribute of "500" gives 500, while a missing attribute or "0" leaves 0 and the
            // runtime properties get PAGE_SIZE, 1000.
            int pageSize = 0;
            String tableName = parameters.get("tableName");

            String writeChunkField = parameters.get("writeChunkField");

            //获取参数map
            ConcurrentHashMap paramMap = configParam.getParamMap();
            //创建分片参数
            PartitionParam partitionParam = BackupPartitionParam.buildBackupPartitionParam(configParam, tableName, writeChunkField);
            //创建运行属性
            pageSize = Objects.nonNull(parameters.get("pageSize")) ? Integer.parseInt(parameters.get("pageSize"))
                    : pageSize;

            // Missing chunkSize and threadNum attributes become 0 and are passed on unchanged,
            // with no default substituted.
            int chunkSize = Objects.nonNull(parameters.get("chunkSize")) ? Integer.parseInt(parameters.get("chunkSize")) : 0;

            String runtype = parameters.get("runType");
            int threadNum = Objects.nonNull(parameters.get("threadNum")) ? Integer.parseInt(parameters.get("threadNum")) : 0;
            String async = parameters.get("async");

            String exeStepConditionName = parameters.get("exeStepConditionName");

            String stepName = parameters.get("stepName");


            RuntimeProperties runtimeProperties = new RuntimeProperties(pageSize == 0 ? PAGE_SIZE : pageSize, chunkSize, runtype, threadNum, async, exeStepConditionName);

            //创建上下文
            PostPositionContext partitionContext = new PostPositionContext(segmentRunningStep.getStepRunId(), stepName, partitionParam, runtimeProperties);

            //将参数设置
            partitionContext.putAllIntoParamsMap(parameters);

            // The config's param map is put into the context after the step attributes.
            partitionContext.putAllIntoParamsMap(paramMap);

            return partitionContext;
        } catch (Exception e) {
            log.error("BuildPostPosition Error:[{}]", e.getMessage());
            throw new BatchException(e);
        }
    }

}
