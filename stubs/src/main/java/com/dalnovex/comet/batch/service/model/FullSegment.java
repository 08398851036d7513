// Stand-in for the maker's batch engine: a segment with its node, table and data center.
package com.dalnovex.comet.batch.service.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class FullSegment {

    private String node;
    private String tableId;
    private String start;
    private String end;
    private String rowCount;
    private String dataCenter;
}
