// Stand-in for the scheduler's executor SDK: the handler that cuts a step into segments.
package com.dalnovex.sonic.executor.step.segment;

public abstract class AbstractStepSegmenter {

    public abstract void doSegment(SegmentRunningStep segmentRunningStep, SegmentedStepSender segmentedStepSender);
}
