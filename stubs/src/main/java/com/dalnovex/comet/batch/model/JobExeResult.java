// Stand-in for the maker's batch engine: the result of a remote step execution.
package com.dalnovex.comet.batch.model;

import lombok.Data;

@Data
public class JobExeResult {

    private BatchStatus status;
}
