// Stand-in for the maker's batch engine: decides whether a step runs on this run (month end only, say).
package com.dalnovex.comet.batch.sonic;

import com.dalnovex.comet.batch.model.RuntimeProperties;

public interface IEntryStepCondition {

    boolean isEntryStep(RuntimeProperties runtimeProperties);
}
