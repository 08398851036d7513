// Stand-in for the maker's batch engine: the runtime settings of a step run; pageSize is the size of a page (sub-segment).
package com.dalnovex.comet.batch.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RuntimeProperties {

    private int pageSize;
    private int chunkSize;
    private String runType;
    private int threadNum;
    private String async;
    private String exeStepConditionName;
}
