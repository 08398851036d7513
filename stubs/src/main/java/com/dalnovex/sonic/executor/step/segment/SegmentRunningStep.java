// Stand-in for the scheduler's executor SDK: a running step, or one of its segments, as the scheduler hands it to the executor.
package com.dalnovex.sonic.executor.step.segment;

import com.dalnovex.sonic.executor.api.model.Attributes;

import lombok.Getter;
import lombok.Setter;

@Getter
public class SegmentRunningStep {

    private final String jobId;
    private final String jobRunId;
    private final String stepId;
    private final String stepRunId;
    private final Attributes attributes;
    /** The share of the segmentation done, from 0 to 1. */
    @Setter
    private double completedPercentage;

    public SegmentRunningStep(String jobId, String jobRunId, String stepId, String stepRunId, Attributes attributes) {
        this.jobId = jobId;
        this.jobRunId = jobRunId;
        this.stepId = stepId;
        this.stepRunId = stepRunId;
        this.attributes = attributes;
    }
}
