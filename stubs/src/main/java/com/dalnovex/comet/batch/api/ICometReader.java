// Stand-in for the maker's batch engine: hands out the pages of a segment.
package com.dalnovex.comet.batch.api;

import java.util.List;

public interface ICometReader<O> {

    /** The next page, or null when the segment has no more. */
    List<O> read();
}
