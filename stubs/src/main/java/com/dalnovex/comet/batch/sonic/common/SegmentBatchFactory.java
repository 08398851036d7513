// Stand-in for the maker's batch engine: builds a step run's contexts from the attributes the scheduler hands on: the
// step's (stepName, keyField, segmentSize, tableName, writeChunkField, pageSize, chunkSize, runType,
// threadNum, async, exeStepConditionName and its own parameters) and, for a segment, node, tableId,
// segmentStart, segmentEnd, segmentRowCount and sonic_dataCenter. All of them become parameters too.
package com.dalnovex.comet.batch.sonic.common;

import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.RuntimeProperties;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.sonic.executor.step.segment.SegmentRunningStep;

import java.util.Map;

import org.slf4j.MDC;

public final class SegmentBatchFactory {

    public static final int DEFAULT_SIZE = 1000;

    private SegmentBatchFactory() {
    }

    public static void setSegMdcParam(SegmentRunningStep step) {
        MDC.put("jobId", step.getJobId());
        MDC.put("jobRunId", step.getJobRunId());
        MDC.put("stepId", step.getStepId());
        MDC.put("stepRunId", step.getStepRunId());
        MDC.put("stepName", step.getAttributes().getAttributeMap().get("stepName"));
    }

    public static PartitionContext buildPostPosition(SegmentRunningStep step) {
        Map<String, String> attributes = step.getAttributes().getAttributeMap();
        PostPositionContext context = new PostPositionContext(step.getStepRunId(), attributes.get("stepName"),
                partitionParam(attributes), runtimeProperties(attributes));
        context.putAllIntoParamsMap(attributes);
        return context;
    }

    public static StepContext buildSegmentSepContext(SegmentRunningStep step) {
        Map<String, String> attributes = step.getAttributes().getAttributeMap();
        Segment segment = attributes.containsKey("segmentStart")
                ? new Segment(attributes.get("segmentStart"), attributes.get("segmentEnd"), toInt(attributes.get("segmentRowCount"), 0))
                : null;
        StepContext context = new StepContext(step.getStepRunId(), attributes.get("stepName"), partitionParam(attributes),
                runtimeProperties(attributes),
                new DataLocation(attributes.get("sonic_dataCenter"), attributes.get("node"), attributes.get("tableId")), segment);
        context.putAllIntoParamsMap(attributes);
        return context;
    }

    private static PartitionParam partitionParam(Map<String, String> attributes) {
        return new PartitionParam(toInt(attributes.get("segmentSize"), DEFAULT_SIZE), attributes.get("keyField"),
                attributes.get("tableName"), attributes.get("writeChunkField"));
    }

    private static RuntimeProperties runtimeProperties(Map<String, String> attributes) {
        return new RuntimeProperties(toInt(attributes.get("pageSize"), DEFAULT_SIZE), toInt(attributes.get("chunkSize"), 0),
                attributes.get("runType"), toInt(attributes.get("threadNum"), 0), attributes.get("async"),
                attributes.get("exeStepConditionName"));
    }

    private static int toInt(String value, int defaultValue) {
        return value == null || value.isEmpty() || "null".equals(value) ? defaultValue : Integer.parseInt(value);
    }
}
