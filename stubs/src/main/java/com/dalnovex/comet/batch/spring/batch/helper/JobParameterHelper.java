// Stand-in for the maker's batch engine: the parameters of the job whose step runs on this thread, as the
// engine puts them in the logging context (MDC) when it builds the step's context.
package com.dalnovex.comet.batch.spring.batch.helper;

import org.slf4j.MDC;

public final class JobParameterHelper {

    private JobParameterHelper() {
    }

    /** The job parameter, such as jobId, or null outside a job. */
    public static String get(String key) {
        return MDC.get(key);
    }
}
