// Stand-in for the maker's batch engine: the context of a step run while it is segmented: its ids, partition, runtime settings
// and parameters. The parameters are shared by the segmenter's threads; a null value removes the key.
package com.dalnovex.comet.batch.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class PartitionContext {

    private final String exeId;
    private final String stepName;
    private final PartitionParam partitionParam;
    private final RuntimeProperties runtimeProperties;
    private final Map<String, Object> paramsMap;

    public PartitionContext(String exeId, String stepName, PartitionParam partitionParam, RuntimeProperties runtimeProperties) {
        this(exeId, stepName, partitionParam, runtimeProperties, new ConcurrentHashMap<>());
    }

    protected PartitionContext(String exeId, String stepName, PartitionParam partitionParam, RuntimeProperties runtimeProperties,
                               Map<String, Object> paramsMap) {
        this.exeId = exeId;
        this.stepName = stepName;
        this.partitionParam = partitionParam;
        this.runtimeProperties = runtimeProperties;
        this.paramsMap = paramsMap;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParam(String key) {
        return (T) paramsMap.get(key);
    }

    public void setParam(String key, Object value) {
        if (value == null) {
            paramsMap.remove(key);
        } else {
            paramsMap.put(key, value);
        }
    }

    public void putAllIntoParamsMap(Map<String, ?> map) {
        if (map != null) {
            map.forEach(this::setParam);
        }
    }
}
