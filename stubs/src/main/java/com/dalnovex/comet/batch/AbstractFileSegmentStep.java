// Stand-in for the maker's batch engine: the base of the steps segmented over files, which have no data center.
package com.dalnovex.comet.batch;

import com.dalnovex.comet.batch.api.IBStep;

public abstract class AbstractFileSegmentStep<T, O> implements IBStep<T, O> {
}
