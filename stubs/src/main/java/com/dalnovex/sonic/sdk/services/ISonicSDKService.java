// Stand-in for the scheduler's client SDK: the calls the program makes on the scheduler (start a job
// run, pause and resume a timer job).
package com.dalnovex.sonic.sdk.services;

import java.util.Map;

public interface ISonicSDKService {

    /** Starts a run of the job, with the operation id and the run's attributes. */
    Object startJob(String jobId, String operationId, Map<String, String> attrParam);

    /** Resumes the timer job. */
    Object startTimerJob(String jobId);

    /** Pauses the timer job. */
    Object stopTimerJob(String jobId);
}
