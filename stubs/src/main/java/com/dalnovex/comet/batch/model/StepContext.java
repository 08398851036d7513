// Stand-in for the maker's batch engine: the context of one segment: its location, its range and the page (sub-segment) being read.
package com.dalnovex.comet.batch.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@ToString(callSuper = true)
public class StepContext extends PartitionContext {

    private final DataLocation dataLocation;
    private final Segment segment;
    @Setter
    private Segment subSegment;

    public StepContext(String exeId, String stepName, PartitionParam partitionParam, RuntimeProperties runtimeProperties,
                       DataLocation dataLocation, Segment segment) {
        super(exeId, stepName, partitionParam, runtimeProperties);
        this.dataLocation = dataLocation;
        this.segment = segment;
    }

    /** The same segment, sharing its parameters. */
    protected StepContext(StepContext other) {
        super(other.getExeId(), other.getStepName(), other.getPartitionParam(), other.getRuntimeProperties(), other.getParamsMap());
        this.dataLocation = other.dataLocation;
        this.segment = other.segment;
    }
}
