// Stand-in for the scheduler: it does its part and no more. POST /sonic/steps/{stepName} with the
// step's attributes runs the step as the scheduler would: a segment step is cut into segments by the
// program's segmenter (AbstractStepSegmenter), each segment is handed to the program's executor
// (SegmentStepExecutor) and afterStep runs once at the end; a normal step goes to the executor once.
// It answers with each segment's attributes and result.
package com.dalnovex.sonic.server;

import com.dalnovex.comet.batch.api.IBStep;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.sonic.common.SegmentBatchFactory;
import com.dalnovex.sonic.executor.api.model.Attributes;
import com.dalnovex.sonic.executor.step.segment.AbstractStepSegmenter;
import com.dalnovex.sonic.executor.step.segment.SegmentRunningStep;
import com.dalnovex.sonic.executor.step.segment.SegmentStepExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SonicSchedulerController {

    @Resource
    private ApplicationContext applicationContext;

    @PostMapping("/sonic/steps/{stepName}")
    public List<Map<String, String>> runStep(@PathVariable String stepName,
                                             @RequestBody(required = false) Map<String, String> attributes) {
        Map<String, String> stepAttributes = new LinkedHashMap<>(attributes == null ? Collections.emptyMap() : attributes);
        stepAttributes.put("stepName", stepName);
        String runId = UUID.randomUUID().toString();
        SegmentStepExecutor executor = applicationContext.getBean(SegmentStepExecutor.class);
        Object step = applicationContext.containsBean(stepName) ? applicationContext.getBean(stepName) : null;
        List<Map<String, String>> results = new ArrayList<>();
        if (step instanceof IBStep) {
            List<Attributes> segments = new ArrayList<>();
            applicationContext.getBean(AbstractStepSegmenter.class).doSegment(running(runId, stepAttributes), segments::addAll);
            for (Attributes segment : segments) {
                Map<String, String> segmentAttributes = new LinkedHashMap<>(stepAttributes);
                segmentAttributes.putAll(segment.getAttributeMap());
                results.add(result(segment.getAttributeMap(), executor.execute(running(runId, segmentAttributes))));
            }
            ((IBStep<?, ?>) step).afterStep((PostPositionContext) SegmentBatchFactory.buildPostPosition(running(runId, stepAttributes)));
        } else {
            results.add(result(Collections.emptyMap(), executor.execute(running(runId, stepAttributes))));
        }
        return results;
    }

    @ExceptionHandler(Exception.class)
    public ResponseEntity<Map<String, String>> failed(Exception e) {
        Throwable cause = e;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(Collections.singletonMap("error", String.valueOf(cause.getMessage())));
    }

    private static SegmentRunningStep running(String runId, Map<String, String> attributes) {
        String stepName = attributes.get("stepName");
        return new SegmentRunningStep(attributes.getOrDefault("jobId", stepName), runId, stepName, runId, new Attributes(attributes));
    }

    private static Map<String, String> result(Map<String, String> segment, Object report) {
        Map<String, String> result = new LinkedHashMap<>(segment);
        result.put("result", String.valueOf(report));
        return result;
    }
}
