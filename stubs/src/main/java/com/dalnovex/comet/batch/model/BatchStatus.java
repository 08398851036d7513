// Stand-in for the maker's batch engine: the status of a step execution.
package com.dalnovex.comet.batch.model;

public enum BatchStatus {
    COMPLETED
}
