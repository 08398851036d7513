/*
 * A Segment subclass that carries a per-segment map of extra parameters alongside its start, end
 * and row count. valueOf wraps a plain Segment and starts with an empty map.
 */
package com.dalnovex.accounting.job.base.backup.model;

import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.Segment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

@Getter
public class BaseSegment extends Segment {
    /**
     * ConcurrentHashMap rejects null keys and values, so put throws NullPointerException if either
     * is null.
     */
    private ConcurrentHashMap paramMap =new ConcurrentHashMap<>();

    public BaseSegment(Comparable segmentStart, Comparable segmentEnd, Integer segmentRowCount) {
        super(segmentStart, segmentEnd, segmentRowCount);
    }
    public void put(String key, Object value){
        paramMap.put(key,value);
    }
    /**
     * Maps that BusiUtil reports as null are ignored instead of failing.
     */
    public void putAll(Map map){
        if(BusiUtil.isNotNull(map)){
            paramMap.putAll(map);
        }
    }
    public Object getParam(String key){
        // A null key short-circuits to null before the map lookup, which would otherwise throw.
        return BusiUtil.isNull(key)?null: paramMap.get(key);
    }
    /**
     * Only the bounds and row count are copied; parameters must be added afterwards.
     */
    public static BaseSegment valueOf(Segment segment){
        BaseSegment baseSegment = new BaseSegment(
                segment.getSegmentStart(),
                segment.getSegmentEnd(),
                segment.getSegmentRowCount()
        );
        return baseSegment;
    }
}
