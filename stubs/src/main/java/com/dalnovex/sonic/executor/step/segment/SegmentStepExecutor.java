// Stand-in for the scheduler's executor SDK: the handler that runs one segment (or a normal step).
package com.dalnovex.sonic.executor.step.segment;

import com.dalnovex.sonic.executor.api.ReportCompleted;

public interface SegmentStepExecutor {

    ReportCompleted execute(SegmentRunningStep segmentRunningStep);
}
