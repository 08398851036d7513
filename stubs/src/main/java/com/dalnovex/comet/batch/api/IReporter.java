// Stand-in for the maker's batch engine: reports on the running segment.
package com.dalnovex.comet.batch.api;

public interface IReporter {
}
