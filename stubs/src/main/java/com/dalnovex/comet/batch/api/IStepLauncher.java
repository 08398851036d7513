// Stand-in for the maker's batch engine: runs one segment, or one normal step, described by its context.
package com.dalnovex.comet.batch.api;

import com.dalnovex.comet.batch.model.StepContext;

public interface IStepLauncher {

    void run(StepContext stepContext);
}
