// Stand-in for the maker's online batch engine: the identifiers of an online batch run.
package com.dalnovex.comet.batch.online.common;

import lombok.Data;

@Data
public class BatchTranParam {

    private String batchNo;
    private String jobRunId;
}
