// Stand-in for the maker's batch engine: where a segment's data lies: data center, node (or file) and table id.
package com.dalnovex.comet.batch.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DataLocation {

    private String dataCenter;
    private String nodeId;
    private String tableId;
}
