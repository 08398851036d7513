// Stand-in for the maker's batch engine: a step segmented over the key of its rows. Its statement
// (getNamePace(stepName)) returns the ordered keys in segment mode and the rows of a key range in page
// mode; segments are cut by the partition's segment size, pages by the runtime page size.
package com.dalnovex.comet.batch;

import com.dalnovex.comet.batch.api.IBStep;
import com.dalnovex.comet.batch.constant.DbTypeHelper;
import com.dalnovex.comet.batch.dao.CometBatchDao;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.util.HintUtil;
import com.dalnovex.comet.commons.utils.BeanUtil;
import com.dalnovex.comet.dbsharding.api.HintManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

public abstract class AbstractSegmentStep<T, O> implements IBStep<T, O> {

    @Resource
    protected HintManager hintManager;
    @Resource
    protected CometBatchDao cometBatchDao;

    public void beforePartition(PartitionContext partitionContext) {
    }

    public String getNamePace(String stepName) {
        return (BatchProfile.getNamespace() == null ? getTClass().getName() : BatchProfile.getNamespace()) + "." + stepName;
    }

    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        return hintManager.getNodeList(HintUtil.getTableTypeByClass(getTClass()), HintUtil.getTableNameByClass(getTClass()));
    }

    @Override
    public List<String> getTableIdList(PartitionContext partitionContext, String centerId, String nodeId) {
        return hintManager.getTableId(nodeId, partitionContext.getPartitionParam().getTableName(), DbTypeHelper.DbType());
    }

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        return segments(partitionContext, dataLocation, null, partitionContext.getPartitionParam().getSegmentSize());
    }

    /** Adds the step's own conditions to a segment or page query. */
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
    }

    /** The pages of the segment: its keys cut by the runtime page size. */
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        return segments(stepContext, stepContext.getDataLocation(), stepContext.getSegment(),
                stepContext.getRuntimeProperties().getPageSize());
    }

    /** The rows of the current page. */
    public List<T> getPageList(StepContext stepContext) {
        Segment page = stepContext.getSubSegment();
        Map<String, Object> map = condition(stepContext, stepContext.getDataLocation(), "page");
        map.put("cometStart", page.getSegmentStart());
        map.put("cometEnd", page.getSegmentEnd());
        getSegmentCondMap(stepContext, map);
        try {
            hintManager.getInstance(stepContext.getDataLocation().getNodeId(), stepContext.getDataLocation().getTableId());
            return BeanUtil.mapToBean(cometBatchDao.selectList(getNamePace(stepContext.getStepName()), map), getTClass());
        } finally {
            hintManager.close();
        }
    }

    @Override
    public abstract void writeChunk(StepContext stepContext, List<O> list);

    @SuppressWarnings("unchecked")
    protected Class<T> getTClass() {
        for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getActualTypeArguments()[0] instanceof Class) {
                return (Class<T>) ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
        }
        throw new IllegalStateException(getClass() + " names no row type");
    }

    private Map<String, Object> condition(PartitionContext partitionContext, DataLocation dataLocation, String sqlType) {
        Map<String, Object> map = new HashMap<>();
        String keyField = partitionContext.getPartitionParam().getKeyField();
        map.put("cometKeyField", keyField.contains(",") ? "concat(" + keyField + ")" : keyField);
        map.put("cometSqlType", sqlType);
        if (dataLocation.getTableId() != null) {
            map.put("cometTableId", dataLocation.getTableId());
        }
        return map;
    }

    private List<Segment> segments(PartitionContext partitionContext, DataLocation dataLocation, Segment within, int size) {
        Map<String, Object> map = condition(partitionContext, dataLocation, "segment");
        if (within != null && within.getSegmentStart() != null && within.getSegmentEnd() != null) {
            map.put("cometStart", within.getSegmentStart());
            map.put("cometEnd", within.getSegmentEnd());
        }
        getSegmentCondMap(partitionContext, map);
        List<Segment> segments = new ArrayList<>();
        try {
            hintManager.getInstance(dataLocation.getNodeId(), dataLocation.getTableId());
            for (Map<String, Object> row : cometBatchDao.selectSegmentList(getNamePace(partitionContext.getStepName()), map, size)) {
                segments.add(new Segment((Comparable) row.get(CometBatchDao.SEGMENT_START), (Comparable) row.get(CometBatchDao.SEGMENT_END),
                        (Integer) row.get(CometBatchDao.SEGMENT_ROW_COUNT)));
            }
        } finally {
            hintManager.close();
        }
        return segments;
    }
}
