// Stand-in for the maker's online batch engine: a row of the online-batch check table (batch_online_check).
package com.dalnovex.comet.batch.online.entity;

import lombok.Data;

@Data
public class BatchOnlineCheckPo {

    private String jobRunId;
    private String batchNo;
    private Integer totalNumber;
    private Integer successNumber;
    private Integer failureNumber;
    private String tranStatus;
}
