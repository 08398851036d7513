/*
 * Base class for batch backup steps, built on the framework's step interface. The framework first
 * asks for node ids and physical table ids through the shard hint manager, then for segments.
 * getSegmentList builds a parameter map from the partition's backup settings, routes to the data
 * location, runs the configured segment SQL and turns each result row into a key range. For each
 * segment, dealSegmentData reads the table and key settings from the partition parameter or from
 * the running step's attributes. It adds the range, dates and subclass conditions, then hands them
 * to the subclass's dealData under the same routing. Both routed methods close the hint in a
 * finally block.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.engine.dbshard.GlDbShardHelper;
import com.dalnovex.accounting.job.base.backup.model.BackupPartitionParam;
import com.dalnovex.accounting.job.base.backup.model.ConfigParam;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.api.IBStep;
import com.dalnovex.comet.batch.api.IReporter;
import com.dalnovex.comet.batch.constant.DbTypeHelper;
import com.dalnovex.comet.batch.dao.CometBatchDao;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.ExecutionContext;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.util.HintUtil;
import com.dalnovex.comet.commons.utils.JsonUtils;
import com.dalnovex.comet.commons.utils.StringUtil;
import com.dalnovex.comet.dbsharding.api.HintManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 功能：批量备份数据模块抽象父类
 */
public abstract class AbstractBackupBStep<T, O> implements IBStep<T, O> {
    private static final Logger log = LoggerFactory.getLogger(AbstractBackupBStep.class);
    /**
     * 批量步骤的名称
     */
    public static final String STEP_NAME = "stepName";
    /**
     * 批量主键
     */
    public static final String COMET_KEY_FIELD = "cometKeyField";
    /**
     * Keys under which the current segment's start and end key values reach the data-processing
     * SQL; they are set only when both bounds exist.
     */
    public static final String COMET_START = "cometStart";
    public static final String COMET_END = "cometEnd";
    private static final String COMET_SQL_TYPE = "cometSqlType";
    private static final String TABLE_NAME = "cometTableName";
    private static final String TABLE_ID = "cometTableId";
    /**
     * Value put under the SQL-type key when the segment list is queried.
     */
    public static final String SEGMENT = "segment";
    public static final String BACKUP_TABLE_NAME = "backupTableName";
    public static final String PARTITION_NAME = "partitionName";
    public static final String PARAM_MAP = "paramMap";
    /**
     * Separator between composite key fields; a key containing it is combined into one expression
     * before segmenting.
     */
    public static final String DL = ",";
    /**
     * Column names the segment SQL must return for each row; mapToSegment reads the bounds and the
     * row count under these names.
     */
    public static final String SEGMENT_START = "SEGMENT_START";
    public static final String SEGMENT_END = "SEGMENT_END";
    public static final String SEGMENT_ROW_COUNT = "SEGMENT_ROW_COUNT";
    /**
     * Mapper statement ids in the backup DAO namespace.
     */
    public static final String NAME_SPACE_SEGMENT = "com.dalnovex.comet.batch.dao.BackupDao.selectSegment";
    public static final String NAME_SPACE_INSERT_SELECT = "com.dalnovex.comet.batch.dao.BackupDao" + ".insertSelect";
    public static final String NAME_SPACE_DELETE = "com.dalnovex.comet.batch.dao.BackupDao" + ".delete";
    public static final String NAME_SPACE_TRUNCATE = "com.dalnovex.comet.batch.dao.BackupDao.truncatePartition";

    /**
     * The bean is optional and stays null when none exists, yet the node, table-id and segment
     * methods here call it directly, so a HintManager bean is needed for them.
     */
    @Autowired(required = false)
    protected HintManager hintManager;
    @Autowired(required = false)
    protected CometBatchDao cometBatchDao;
    /**
     * Supplies the system run date when the job parameters carry none.
     */
    @Resource
    private GlStor glStor;

    /**
     * 获取相应的逻辑节点
     *
     * @param partitionContext 分区上下文
     * @param centerId
     * @return
     */
    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        // The partition parameter must be a BackupPartitionParam. Its entity is a fully qualified
        // class name, and the table type and table name read from that class select the nodes.
        BackupPartitionParam backupPartitionParam = (BackupPartitionParam) partitionContext.getPartitionParam();
        String entity = backupPartitionParam.getEntity();
        return hintManager.getNodeList(HintUtil.getTableTypeByClass(getTClass(entity)),
                HintUtil.getTableNameByClass(getTClass(entity)));
    }

    /**
     * 获取实际表的表id
     *
     * @param partitionContext 分区上下文
     * @param centerId
     * @param nodeId
     * @return
     */
    @Override
    public List<String> getTableIdList(PartitionContext partitionContext, String centerId, String nodeId) {
        // Table ids are looked up from the partition parameter's table name on the given node, for
        // the database type currently configured.
        return hintManager.getTableId(nodeId, partitionContext.getPartitionParam().getTableName(), DbTypeHelper.DbType());
    }

    /**
     * 查询数据位置对应的分段列表
     *
     * @param partitionContext 上下文
     * @param dataLocation
     * @return
     */
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        String tableId = dataLocation.getTableId();
        String nodeId = dataLocation.getNodeId();
        log.info("GetSegmentList dataLocation:[{}]", dataLocation);
        try {
            BackupPartitionParam backupPartitionParam = (BackupPartitionParam) partitionContext.getPartitionParam();
            // The backup job's own settings, such as retainDate, retainLedger and backupType, are
            // read from this map.
            ConcurrentHashMap params = backupPartitionParam.getParamMap();
            Map<String, Object> map = new HashMap<>();
            // A composite key becomes one expression so the segment SQL can range over it; see
            // convertKeyField.
            map.put(COMET_KEY_FIELD, convertKeyField(backupPartitionParam.getKeyField()));
            map.put(COMET_SQL_TYPE, SEGMENT);
            map.put(TABLE_NAME, backupPartitionParam.getCometTableName());
            if (tableId != null) {
                map.put(TABLE_ID, tableId);
            }

            /*******分库时，paramMap中未配置（即不存在）日期以及账套相关字段*****/
            Object dateObj = params.get("retainDate");
            // retainLedger is put even when absent, as null. retainDate is added only when
            // present, and it is parsed from its string form.
            Object retainLedger = params.get("retainLedger");
            map.put("retainLedger", retainLedger);
            if (Objects.nonNull(dateObj)) {
                map.put("retainDate", BusiUtil.convertStr2Date(String.valueOf(dateObj)));
            }
            String backupTypeObj = (String) params.get("backupType");
            // For backup type 04 with the step parameter dbSharedRewrite set to Y, the shard
            // helper rewrites for this location's node before the segment query runs.
            if ("04".equals(backupTypeObj)) {
                String dbSharedRewrite = (String) partitionContext.getParam("dbSharedRewrite");
                if (BusiUtil.isEquals(dbSharedRewrite, "Y")) {
                    GlDbShardHelper.rewriteForNext(dataLocation.getNodeId());
                }
            }

            // The partition-level hook runs before routing is set and the location-level hook
            // after it, so subclasses can add conditions at both points; both default to doing
            // nothing.
            getSegmentCondMap(partitionContext, map);
            log.info("GetSegmentList 查询传入参数:[{}]", map.toString());

            // Routes the following DAO call to this node and table; the finally block releases the
            // routing even when the query throws.
            hintManager.getInstance(nodeId, tableId);
            getSegmentCondMap(dataLocation, map);
            // The SQL text comes from the partition's segmentSql, and the partition's segment size
            // is passed with it.
            List<Map<String, Object>> list = cometBatchDao.selectSegmentList(backupPartitionParam.getSegmentSql(),
                    map, partitionContext.getPartitionParam().getSegmentSize());
            return mapToSegment(list);
        } catch (Exception e) {
            // Failures are logged and rethrown unchanged, so the framework still sees the error.
            log.error("分段执行异常-GetSegmentList-[{}]-[{}]", e.getMessage(), e);
            throw e;
        } finally {
            hintManager.close();
        }

    }

    /**
     * map转segment
     *
     * @param list
     * @return
     */
    private List<Segment> mapToSegment(List<Map<String, Object>> list) {
        // Each row must hold comparable values under SEGMENT_START and SEGMENT_END and a count
        // whose string form parses as an int. A null count becomes "null" and parseInt throws
        // NumberFormatException. An empty result gives an empty list.
        List<Segment> list1 = new ArrayList<>();
        for (Map<String, Object> map : list) {
            Segment segment = new Segment((Comparable) map.get(SEGMENT_START),
                    (Comparable) map.get(SEGMENT_END),
                    Integer.parseInt(String.valueOf(map.get(SEGMENT_ROW_COUNT))));
            list1.add(segment);
        }
        return list1;
    }

    /**
     * Default chunk writer that does nothing; subclasses that write output override it.
     */
    public void writeChunk(StepContext batchContext, List<O> list) {
    }

    /**
     * Hook for adding partition-level conditions to the segment query map; it does nothing by
     * default.
     */
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
    }

    /**
     * Hook for adding location-level conditions; it is used both for the segment query and for
     * each segment's processing map.
     */
    public void getSegmentCondMap(DataLocation dataLocation, Map<String, Object> map) {
    }

    /**
     * 处理分库和非分库查询分段的转换
     *
     * @param keyFields
     * @return
     */
    private String convertKeyField(String keyFields) {
        // Only keys containing a comma are changed. For MySQL "a,b" becomes "concat(a,b)", and for
        // Oracle it becomes "(a||b)". Other database types and single keys are returned as given.
        if (keyFields.contains(DL)) {
            if (DbTypeHelper.DbType().equalsIgnoreCase("mysql")) {
                return "concat(" + keyFields + ")";
            } else if (DbTypeHelper.DbType().equalsIgnoreCase("oracle")) {
                return "(" + keyFields.replace(DL, "||") + ")";
            }
        }
        return keyFields;
    }

    /**
     * @param entity
     * @return
     */
    private Class getTClass(String entity) {
        // Loads the entity class by name; when the class cannot be found, the error is logged and
        // null is returned.
        try {
            return Class.forName(entity);
        } catch (ClassNotFoundException e) {
            log.error("获取实体类异常-getTClass-[{}]-[{}]", e.getMessage(), e);
        }
        return null;
    }

    /**
     * 功能：获取配置参数
     */
    public abstract List<ConfigParam> getConfigParam();


    /**
     * 功能：进行数据处理
     *
     * @param params   配置信息
     * @param paramMap 批量程序传入的条件参数
     */
    protected abstract void dealData(Map params, Map<String, Object> paramMap);


    /**
     * Processes one segment. When the step parameter service is Y, the settings come from the
     * BackupPartitionParam. Otherwise they are read by reflection from the step attributes
     * reachable through the reporter, where paramMap is stored as a JSON string.
     */
    public void dealSegmentData(IReporter reporter, ExecutionContext<T, O> ec) {
        String key = null;
        String cometTableName = null;
        String backupTableName = null;
        String partitionName = null;
        // Starts empty, so a missing or unreadable paramMap still reaches the retainDate check
        // below.
        Map paramMap = new HashMap<>();
        HashMap attrParam = null;
        StepContext stepContext = ec.getStepContext();

        if ("Y".equals(stepContext.getParam("service"))) {
            BackupPartitionParam partitionParam1 = (BackupPartitionParam) stepContext.getPartitionParam();
            key = partitionParam1.getKeyField();
            cometTableName = partitionParam1.getCometTableName();
            backupTableName = partitionParam1.getBackupTableName();
            partitionName = partitionParam1.getPartitionName();
            paramMap = partitionParam1.getParamMap();
        } else {
            try {
                // Reads the private field context from the reporter, then step from it, then
                // attrParam. If access is refused, the error is logged and attrParam stays null,
                // which leaves every setting null.
                Object context = FieldUtils.readDeclaredField(reporter, "context", true);
                Object step = FieldUtils.readDeclaredField(context, "step", true);
                attrParam = (HashMap) FieldUtils.readDeclaredField(step, "attrParam", true);
            } catch (IllegalAccessException e) {
                log.error("step exeId[{}] 线程 [{}] BackupStepProcessor.process 执行 [异常] :[{}] {}", ec.getStepContext().getExeId(),
                        Thread.currentThread().getName(), e.getMessage(), e);
            }
            if (null != attrParam) {
                // A missing attribute leaves its setting null.
                key = null == attrParam.get("keyField") ? null : (String) attrParam.get("keyField");
                cometTableName = null == attrParam.get("tableName") ? null : (String) attrParam.get("tableName");
                backupTableName = null == attrParam.get(BACKUP_TABLE_NAME) ? null : (String) attrParam.get(BACKUP_TABLE_NAME);
                partitionName = null == attrParam.get("partitionName") ? null : (String) attrParam.get("partitionName");

                try {
                    if (null != attrParam.get(PARAM_MAP)) {
                        // A JSON parse failure is logged and the empty map is kept.
                        paramMap = JsonUtils.jsonStringToMap((String) attrParam.get(PARAM_MAP));
                    }
                } catch (IOException e) {
                    log.error("parse param map error -[{}]-[{}]", e.getMessage(), e);
                }
            }
        }
        Map<String, Object> map = new HashMap<>();


        /*********** 分段条件-start**********/
        // 分段条件
        Segment segment = stepContext.getSegment();
        // Range bounds are added only when the segment exists and both of its bounds are non-null.
        if (segment != null && segment.getSegmentStart() != null && segment.getSegmentEnd() != null) {
            map.put(COMET_START, segment.getSegmentStart());
            map.put(COMET_END, segment.getSegmentEnd());
        }
        map.put(COMET_KEY_FIELD, key);
        map.put(TABLE_NAME, cometTableName);
        if (StringUtil.isNotEmpty(partitionName)) {
            map.put(PARTITION_NAME, partitionName);
        }
        if (StringUtil.isNotEmpty(backupTableName)) {
            map.put(BACKUP_TABLE_NAME, backupTableName);
        }

        // runDate falls back to the system run date held by GlStor when absent; a given value is
        // parsed from its string form.
        Object runDate = paramMap.get("runDate");
        Object retainDate = paramMap.get("retainDate");
        if (BusiUtil.isNull(runDate)) {
            runDate = glStor.getGlSystem().getRunDate();
        } else {
            runDate = BusiUtil.convertStr2Date(String.valueOf(runDate));
        }

        // retainDate is required: without it the step fails with error code BACKUPCLEAN0009 before
        // dealData runs.
        if (BusiUtil.isNull(retainDate)) {
            throw Exceptions.createException("BACKUPCLEAN0009");
        } else {
            retainDate = BusiUtil.convertStr2Date(String.valueOf(retainDate));
        }

        map.put("runDate", runDate);
        map.put("retainDate", retainDate);

        // Only the location-level hook is applied here; the partition-level hook is used only when
        // segments are built.
        getSegmentCondMap(stepContext.getDataLocation(), map);
        /*********** 分段条件-end**********/

        try {
            //设置表id
            DataLocation dataLocation = stepContext.getDataLocation();
            // Routing is set right before dealData and closed after it, so the subclass's queries
            // run on this segment's node and table.
            hintManager.getInstance(dataLocation.getNodeId(),
                    dataLocation.getTableId());
            // 获取配置信息 -进行数据处理
            dealData(paramMap, map);
        } finally {
            hintManager.close();
        }
    }
}
