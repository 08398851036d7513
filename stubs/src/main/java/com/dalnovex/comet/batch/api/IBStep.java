// Stand-in for the maker's batch engine: a step that runs in segments. The segmenter asks it for its nodes, tables and
// segments; the launcher runs one segment at a time through a StepProcessor.
package com.dalnovex.comet.batch.api;

import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

public interface IBStep<T, O> extends IStep {

    List<String> getNodeIdList(PartitionContext partitionContext, String centerId);

    List<String> getTableIdList(PartitionContext partitionContext, String centerId, String nodeId);

    List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation);

    default void beforePartition(PartitionContext partitionContext) {
    }

    default void afterPartition(PartitionContext partitionContext) {
    }

    default void beforeSegmentExecute(StepContext stepContext) {
    }

    default void beforeSegment(StepContext stepContext) {
    }

    /** Writes one page of the segment; the default processor calls it in its own transaction. */
    default void writeChunk(StepContext stepContext, List<O> list) {
    }

    default void afterSegment(StepContext stepContext) {
    }

    default void afterStep(PostPositionContext postPositionContext) {
    }
}
