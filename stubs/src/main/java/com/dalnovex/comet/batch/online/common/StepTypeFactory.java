// Stand-in for the maker's online batch engine: the step's settings from its parameters (fileFormat, may be absent).
package com.dalnovex.comet.batch.online.common;

import com.dalnovex.comet.batch.model.PartitionContext;

public final class StepTypeFactory {

    private StepTypeFactory() {
    }

    public static StepType getStepType(PartitionContext partitionContext) {
        StepType stepType = new StepType();
        stepType.setFileFormat(partitionContext.getParam("fileFormat"));
        return stepType;
    }
}
