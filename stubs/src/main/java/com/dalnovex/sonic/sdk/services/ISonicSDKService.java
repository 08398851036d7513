// Stand-in for the scheduler's client SDK: the calls the program makes on the scheduler (start a job
// run, stop and start a timer job). The scheduler commands other machines and is not rebuilt.
package com.dalnovex.sonic.sdk.services;

import java.util.Map;

public interface ISonicSDKService {

    /** Starts a run of the job, with its operation id and attributes. */
    void startJob(String jobId, String operationId, Map<String, String> attrParam);

    /** Resumes the timer job. */
    void startTimerJob(String jobId);

    /** Pauses the timer job. */
    void stopTimerJob(String jobId);
}
