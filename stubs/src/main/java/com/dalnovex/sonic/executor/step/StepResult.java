// Stand-in for the scheduler's executor SDK: the report of a segment that succeeded with nothing to add.
package com.dalnovex.sonic.executor.step;

import com.dalnovex.sonic.executor.api.ReportCompleted;

public enum StepResult implements ReportCompleted {
    SUCCESS_BLANK
}
