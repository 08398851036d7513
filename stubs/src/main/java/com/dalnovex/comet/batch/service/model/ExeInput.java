// Stand-in for the maker's batch engine: a remote request to run one step or segment.
package com.dalnovex.comet.batch.service.model;

import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionParam;
import com.dalnovex.comet.batch.model.RuntimeProperties;
import com.dalnovex.comet.batch.model.Segment;

import java.util.Map;

import lombok.Data;

@Data
public class ExeInput {

    private String exeId;
    private String stepName;
    private PartitionParam partitionParam;
    private RuntimeProperties runtimeProperties;
    private DataLocation dataLocation;
    private Segment segment;
    private Map<String, Object> paramsMap;
}
