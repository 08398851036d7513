// Stand-in for the maker's online batch engine: reads the run's identifiers (batchNo, jobRunId) from its parameters.
package com.dalnovex.comet.batch.online.common;

import com.dalnovex.comet.batch.model.PartitionContext;

public final class BatchTranParamFactory {

    private BatchTranParamFactory() {
    }

    public static BatchTranParam getBatchTranParam(PartitionContext partitionContext) {
        BatchTranParam batchTranParam = new BatchTranParam();
        batchTranParam.setBatchNo(partitionContext.getParam("batchNo"));
        batchTranParam.setJobRunId(partitionContext.getParam("jobRunId"));
        return batchTranParam;
    }
}
