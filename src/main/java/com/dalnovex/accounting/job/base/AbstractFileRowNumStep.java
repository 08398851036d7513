/*
 * Base for row-number steps that treat a whole file as one segment instead of splitting it.
 * getSegmentList asks getTotalCount, which reports Integer.MAX_VALUE by default, and returns no
 * segment only when the count is zero. Otherwise it builds a single segment from getBeginIndex and
 * getEndIndex, which default to 0 and Integer.MAX_VALUE, with a row count of 1. Subclasses
 * override these three methods to bound the file.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.comet.batch.AbstractRowNumStep;
import com.dalnovex.comet.batch.dao.CometBatchDao;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.boot.autoconfigure.batch.properties.BatchProperties;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述 ：文件段事件实现
 */
public abstract class AbstractFileRowNumStep<T, O> extends AbstractRowNumStep<T, O> {
    private static final Logger log = LoggerFactory.getLogger(AbstractRowNumStep.class);
    private static final String COMET_TABLE_ID = "cometTableId";
    private static final String COMET_SQL_TYPE = "cometSqlType";
    @Resource
    private CometBatchDao cometBatchDao;
    @Resource
    private BatchProperties batchProperties;

    /**
     * Overriding this to return 0 makes the step produce no segment at all.
     */
    public int getTotalCount(PartitionContext partitionContext, String nodeId, String tableId) {
        return Integer.MAX_VALUE;
    }

    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        String node = dataLocation.getNodeId();
        String tableId = dataLocation.getTableId();
        log.info("获取SegmentList开始node={},tableId={}，stepName={}", node, tableId, partitionContext.getStepName());
        int totalCount = this.getTotalCount(partitionContext, node, tableId);
        if (totalCount == 0) {
            return new ArrayList<>();
        }
        // 整个文件作为单个分段
        List<Segment> list = new ArrayList<>(1);
        // Both indexes are requested for index 0 and stored as strings, so with the defaults the
        // segment runs from "0" to "2147483647".
        Segment segment = new Segment(String.valueOf(this.getBeginIndex(partitionContext, 0)),
                String.valueOf(this.getEndIndex(partitionContext, 0)), 1);
        list.add(segment);
        return list;
    }

    /**
     * Reads the first type argument of the direct superclass. It works only when the concrete
     * class extends this one directly with a concrete type argument; otherwise the cast to
     * ParameterizedType or to Class fails.
     */
    private Class<T> getTClass() {
        Type type = this.getClass().getGenericSuperclass();
        // 返回表示此类型实际类型参数的 Type 对象的数组。
        ParameterizedType ptype = (ParameterizedType) type;
        Type[] trueType = ptype.getActualTypeArguments();
        // 取第一个泛型参数的类型
        return (Class<T>) trueType[0];
    }


    @Override
    public void beforeSegment(StepContext batchContext) {
        super.beforeSegment(batchContext);
    }

    /**
     * Hooks that do nothing by default, for subclasses to override after each segment and after
     * each partition.
     */
    public void afterSegment(StepContext batchContext) {
    }

    public void afterPartition(PartitionContext batchContext) {
    }

    public int getBeginIndex(PartitionContext batchContext, int index) {
        return 0;
    }

    public int getEndIndex(PartitionContext batchContext, int index) {
        return Integer.MAX_VALUE;
    }
}
