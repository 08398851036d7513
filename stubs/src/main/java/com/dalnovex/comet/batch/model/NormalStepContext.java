// Stand-in for the maker's batch engine: the context handed to a normal step; it is the step's StepContext.
package com.dalnovex.comet.batch.model;

public class NormalStepContext extends StepContext {

    public NormalStepContext(StepContext stepContext) {
        super(stepContext);
    }
}
