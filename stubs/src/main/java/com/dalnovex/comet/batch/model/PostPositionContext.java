// Stand-in for the maker's batch engine: the context of a step run as a whole, handed to afterStep.
package com.dalnovex.comet.batch.model;

public class PostPositionContext extends PartitionContext {

    public PostPositionContext(String exeId, String stepName, PartitionParam partitionParam, RuntimeProperties runtimeProperties) {
        super(exeId, stepName, partitionParam, runtimeProperties);
    }
}
