// Stand-in for the maker's batch engine: a step segmented over a numeric key range. The step gives
// the range [min, max) of a location; segments cut it by the partition's segment size, pages by the
// runtime page size, and each page is read as in AbstractSegmentStep.
package com.dalnovex.comet.batch;

import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTableSegmentStep<T, O> extends AbstractSegmentStep<T, O> {

    /** The key range of the location, start inclusive and end exclusive, or null when it holds no rows. */
    protected abstract Segment getTotalMinAndMax(PartitionContext partitionContext, DataLocation dataLocation);

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        Segment range = getTotalMinAndMax(partitionContext, dataLocation);
        return range == null ? new ArrayList<>()
                : split(key(range.getSegmentStart()), key(range.getSegmentEnd()), partitionContext.getPartitionParam().getSegmentSize());
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        Segment segment = stepContext.getSegment();
        return split(key(segment.getSegmentStart()), key(segment.getSegmentEnd()) + 1, stepContext.getRuntimeProperties().getPageSize());
    }

    private static long key(Comparable value) {
        return Long.parseLong(String.valueOf(value));
    }

    /** [from, to) cut into ranges of at most size keys, each [start, end] with its end inclusive. */
    private static List<Segment> split(long from, long to, int size) {
        List<Segment> segments = new ArrayList<>();
        for (long start = from; start < to; start += size) {
            long last = Math.min(start + size, to) - 1;
            segments.add(new Segment(String.valueOf(start), String.valueOf(last), (int) (last - start + 1)));
        }
        return segments;
    }
}
