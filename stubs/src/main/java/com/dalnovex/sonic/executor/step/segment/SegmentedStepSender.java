// Stand-in for the scheduler's executor SDK: hands the segments of a step to the scheduler.
package com.dalnovex.sonic.executor.step.segment;

import com.dalnovex.sonic.executor.api.model.Attributes;

import java.util.List;

public interface SegmentedStepSender {

    void addBatch(List<Attributes> segments);
}
