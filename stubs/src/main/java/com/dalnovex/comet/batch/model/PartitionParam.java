// Stand-in for the maker's batch engine: how a step is partitioned: the key column(s) of its segments (comma separated when
// composite), the rows per segment, its table and its write-chunk column.
package com.dalnovex.comet.batch.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PartitionParam {

    private Integer segmentSize;
    private String keyField;
    private String tableName;
    private String writeChunkField;

    public PartitionParam(Integer segmentSize, String keyField, String tableName) {
        this(segmentSize, keyField, tableName, null);
    }

    public PartitionParam(Integer segmentSize, String keyField, String tableName, String writeChunkField) {
        this.segmentSize = segmentSize;
        this.keyField = keyField;
        this.tableName = tableName;
        this.writeChunkField = writeChunkField;
    }
}
