// Stand-in for the maker's batch engine: processes one segment of the segment steps it supports.
package com.dalnovex.comet.batch.api;

import com.dalnovex.comet.batch.model.ExecutionContext;
import com.dalnovex.comet.batch.model.StepContext;

public interface StepProcessor<T, O> {

    boolean support(IBStep<T, O> step, StepContext stepContext);

    void process(IReporter reporter, ExecutionContext<T, O> ec);

    void processSegment(ICometReader<O> reader, IReporter reporter, ExecutionContext<T, O> ec);
}
