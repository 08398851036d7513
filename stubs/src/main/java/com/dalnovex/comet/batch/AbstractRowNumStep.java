// Stand-in for the maker's batch engine: a step read by row number (a file, say). A segment is a
// range of row offsets; its pages are read from offset segmentStart on, a page size at a time, until a
// page comes back empty or the offset passes segmentEnd.
package com.dalnovex.comet.batch;

import com.dalnovex.comet.batch.api.IBStep;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PartitionParam;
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

    /** The rows of the page that starts at offset. */
    public abstract List<T> getPageList(StepContext stepContext, int offset);

    /** Extra conditions of the step's queries; a step read from files has none. */
    protected void getSegmentCondMap(PartitionParam partitionParam, Map<String, Object> map) {
    }
}
