// Stand-in for the maker's batch engine: one segment's context paired with its step.
package com.dalnovex.comet.batch.model;

import com.dalnovex.comet.batch.api.IBStep;

public class ExecutionContext<T, O> {

    private final StepContext stepContext;
    private final IBStep<T, O> bStep;

    public ExecutionContext(StepContext stepContext, IBStep<T, O> bStep) {
        this.stepContext = stepContext;
        this.bStep = bStep;
    }

    public StepContext getStepContext() {
        return stepContext;
    }

    public IBStep<T, O> getbStep() {
        return bStep;
    }
}
