// Stand-in for the maker's batch engine: a key range [segmentStart, segmentEnd] and its row count.
package com.dalnovex.comet.batch.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Segment {

    @JsonDeserialize(as = String.class)
    private Comparable segmentStart;
    @JsonDeserialize(as = String.class)
    private Comparable segmentEnd;
    private Integer segmentRowCount;
}
