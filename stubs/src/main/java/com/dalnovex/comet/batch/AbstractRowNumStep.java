// Stand-in for the maker's batch engine: a step read by row number (a file, say). A segment is a
// range of row offsets; its pages are read from offset segmentStart on, a page size at a time, until a
// page comes back empty or the offset passes segmentEnd. The hooks a step leaves out do nothing: no
// nodes, one segment of the whole node, no pages, no extra query conditions.
package com.dalnovex.comet.batch;

import com.dalnovex.comet.batch.api.IBStep;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class AbstractRowNumStep<T, O> implements IBStep<T, O> {

    /** A file has no tables: the one location of a node. */
    @Override
    public List<String> getTableIdList(PartitionContext partitionContext, String centerId, String nodeId) {
        return Collections.singletonList(null);
    }

    /** The nodes (files) of the step. */
    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        return Collections.emptyList();
    }

    /** The whole node as one segment, rows 0 to Integer.MAX_VALUE. */
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        return Collections.singletonList(new Segment("0", String.valueOf(Integer.MAX_VALUE), 1));
    }

    /** The rows of the page that starts at offset. */
    public List<T> getPageList(StepContext stepContext, int offset) {
        return Collections.emptyList();
    }

    /** Adds the step's own conditions to its queries. */
    protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> map) {
    }

    /** Prepares the segment before its pages are read. */
    public void preBatchStepComponent(StepContext stepContext) {
    }

    /** The nodes (files) of the given file type. */
    public List<String> getNodeListComponent(PartitionContext partitionContext, String fileType) {
        return Collections.emptyList();
    }
}
