// Stand-in for the maker's batch engine: shows a message on the running job; without the scheduler's UI it goes to the log.
package com.dalnovex.comet.batch.util;

import com.dalnovex.comet.batch.model.StepContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RunningStepContextUtil {

    private static final Logger log = LoggerFactory.getLogger(RunningStepContextUtil.class);

    private RunningStepContextUtil() {
    }

    public static void pushJobMessage(StepContext stepContext, String message, String extra) {
        log.info("job message of step [{}] run [{}]: {} {}", stepContext.getStepName(), stepContext.getExeId(), message, extra);
    }
}
