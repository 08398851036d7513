// Stand-in for the maker's batch engine: runs a step's segment and page statements. A segment
// statement (cometSqlType = segment) returns the ordered key values of the rows to work on, one column a
// row; they are grouped into segments of about `size` rows, never splitting equal keys.
package com.dalnovex.comet.batch.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.mybatis.spring.SqlSessionTemplate;

public class CometBatchDao {

    public static final String SEGMENT_START = "SEGMENT_START";
    public static final String SEGMENT_END = "SEGMENT_END";
    public static final String SEGMENT_ROW_COUNT = "SEGMENT_ROW_COUNT";

    private final SqlSessionTemplate sqlSessionTemplate;

    public CometBatchDao(SqlSessionTemplate sqlSessionTemplate) {
        this.sqlSessionTemplate = sqlSessionTemplate;
    }

    public List<Map<String, Object>> selectSegmentList(String statementId, Map<String, Object> params, int size) {
        List<Map<String, Object>> rows = sqlSessionTemplate.selectList(statementId, params);
        List<Map<String, Object>> segments = new ArrayList<>();
        Object start = null;
        Object last = null;
        int count = 0;
        for (Map<String, Object> row : rows) {
            Object key = row == null || row.isEmpty() ? null : row.values().iterator().next();
            if (key == null) {
                continue;
            }
            if (count >= size && !Objects.equals(key, last)) {
                segments.add(segment(start, last, count));
                count = 0;
            }
            if (count == 0) {
                start = key;
            }
            last = key;
            count++;
        }
        if (count > 0) {
            segments.add(segment(start, last, count));
        }
        return segments;
    }

    public List<Map<String, Object>> selectList(String statementId, Map<String, Object> params) {
        return sqlSessionTemplate.selectList(statementId, params);
    }

    private static Map<String, Object> segment(Object start, Object end, int count) {
        Map<String, Object> segment = new HashMap<>();
        segment.put(SEGMENT_START, start);
        segment.put(SEGMENT_END, end);
        segment.put(SEGMENT_ROW_COUNT, count);
        return segment;
    }
}
