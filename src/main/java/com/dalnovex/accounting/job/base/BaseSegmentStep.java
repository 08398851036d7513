/*
 * Base class for partitioned, segmented batch steps that adds sharding support on top of
 * AbstractSegmentStep. Step parameters sharedKey ("branch" or "set"), sharedNode, dbSharedRewrite
 * and shardTableName choose the node list, the table-id list and how table names are rewritten for
 * each segment query. getSegmentList and getSubSegmentList build a query map, fill it through
 * getSegmentCondMap with the shard value and system dates, and set routing in GlDbShardHelper.
 * They then run the segment SQL and always clear the routing and hint state afterwards. The
 * GlSystem row is cached in the context so the date parameters are read once and reused.
 */
package com.dalnovex.accounting.job.base;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.dict.DataDict;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dbshard.GlDbShardHelper;
import com.dalnovex.accounting.engine.dbshard.config.GlPartitionTableEnum;
import com.dalnovex.accounting.engine.dbshard.mybatis.GlTdSqlInterceptor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractSegmentStep;
import com.dalnovex.comet.batch.constant.DbTypeHelper;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分布式分段批处理步骤基类
 */
public abstract class BaseSegmentStep<T, O> extends AbstractSegmentStep<T, O> {

    private static final Logger log = LoggerFactory.getLogger(BaseSegmentStep.class);

    /**
     * 分库或分片共用参数，表示拆分键，即数据库参数，支持字构成分库分区条件,任务节点属性配置示例如下：
     * <property name="acParamMap" >
     *     <map>
     *         <entry key="sharedKey" value="${sharedKey}" />
     *         <entry key="sharedKeyInd" value="O" />
     *     </map>
     * </property>
     */
    public static final String SHARED_KEY = "sharedKey";

    /**
     * 分库或分片共用参数，表示拆分节点，即数据库节点，与分库参数sharedKey匹配使用。
     * 未设置时从任务执行中的DataLocation中的nodeId获取。
     * 如需要在非DataLocation中获取节点，则可以设置此参数(如通过属性)
     * 任务节点属性配置示例如下：
     * <property name="acParamMap" >
     *     <map>
     *         <entry key="sharedKey" value="${sharedKey}" />
     *         <entry key="sharedNode" value="${setId}" />
     *     </map>
     * </property>
     */
    public static final String SHARED_NODE = "sharedNode";
    /**
     * DB单表，无分库分区，默认的数据访问方式。
     * TD分库按机构，TD分库分区按机构。
     *开启TD分库分区后，配合dbSharedRewrite参数开启TD分表后，其参数配置示例：
     * <property name="acParamMap" >
     *     <map>
     *         <entry key="sharedKey" value="${sharedKey}" />
     *         <entry key="dbSharedRewrite" value="${dbSharedRewrite}" />
     *         <entry key="shardTableName" value="${shardTableName}" />
     *     </map>
     * </property>
     */
    public static final String SHARED_REWRITE = "dbSharedRewrite";

    /**
     * 拆分键类型：branch按机构分库，set按分片分库(可以跨机构，按HASH拆分)。
     * 参数配置示例如下：
     * <property name="acParamMap" >
     *     <map>
     *         <entry key="sharedKey" value="${sharedKey}" />
     *         <entry key="dbSharedRewrite" value="${dbSharedRewrite}" />
     *         <entry key="shardTableName" value="${shardTableName}" />
     *     </map>
     * </property>
     */
    public static final String SHARD_TYPE_BRANCH = "branch";
    /**
     * Second value sharedKey can take; in this mode a node id names a shard database key instead
     * of a branch.
     */
    public static final String SHARD_TYPE_SET = "set";

    /**
     * 数据库分库按分片方式支持重写表名的表参数，任务节点参数配置示例如下：
     * <property name="acParamMap" >
     *     <map>
     *         <entry key="sharedKey" value="${sharedKey}" />
     *         <entry key="dbSharedRewrite" value="${dbSharedRewrite}" />
     *         <entry key="shardTableName" value="${shardTableName}" />
     *     </map>
     * </property>
     */
    public static final String SHARD_TABLE_NAME = "shardTableName";

    /**
     * Map key that set-mode sub-segment queries use to receive the node id.
     */
    public static final String KEY_PARAM_BRANCH = "branch";

    @Resource
    private StepInit stepInit;
    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    @Override
    public void beforePartition(PartitionContext partitionContext) {
        super.beforePartition(partitionContext);
        //跑批步骤初始化-分片级
        stepInit.init(partitionContext);
    }

    public void beforeSegment(StepContext stepContext) {
        //跑批步骤初始化-分段级
        stepInit.init(stepContext);
    }

    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        //数据库分片参数共用,设置到segment查询参数里
        String sharedKey = (String) partitionContext.getParam(SHARED_KEY);
        String sharedNode = (String) partitionContext.getParam(SHARED_NODE);
        // The node id comes from the data location only when no explicit sharedNode was set. It
        // also requires the context to be a StepContext, since a plain PartitionContext has no
        // data location.
        if (BusiUtil.isNull(sharedNode) && (partitionContext instanceof StepContext) && BusiUtil.isNotNull(((StepContext)partitionContext).getDataLocation())) {
            sharedNode = ((StepContext)partitionContext).getDataLocation().getNodeId();
        }
        // The shard value goes into the map under the key named by sharedKey, so with sharedKey
        // "branch" and node "0101" the SQL gets branch=0101. It is also stored back as sharedNode
        // so later calls see the same value. This overwrites any value the caller already put
        // under that key.
        if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isNotNull(sharedNode)) {
            map.put(sharedKey, sharedNode);
            partitionContext.setParam(SHARED_NODE, sharedNode);
        }
        // The parent's conditions are added after the shard value and before the system dates, so
        // the date keys written next win over any same-named parent keys.
        super.getSegmentCondMap(partitionContext, map);
        // Once loaded in the else branch, the GlSystem row is cached in the context under the
        // system code, so later calls skip the DAO.
        GlSystem glSystem = (GlSystem)partitionContext.getParam(AcCommonEnum.SYSTEM.getCode());
        if (null != glSystem) {
            //lastRunDate、runDate、yesterday(runDate-1天)、nextRunDate、yesterNextDate(nextRunDate-1天)
            //periodNo(系统期号)、sendSystem(systemId参数)、baseCcy(本位币)
            map.put(DataDict.lastRunDate.toString(), glSystem.getLastRunDate());
            map.put(DataDict.runDate.toString(), glSystem.getRunDate());
            // Both derived dates are computed from the values just put in the map: a runDate of
            // day D gives yesterday D-1, and a nextRunDate of day N gives yesterNextDate N-1.
            Date yesterday = DateUtils.addDays((Date)map.get(DataDict.runDate.toString()), -1);
            map.put(DataDict.yesterday.toString(), yesterday);
            map.put(DataDict.nextRunDate.toString(), glSystem.getNextRunDate());
            map.put("periodNo", glSystem.getPeriodNo());
            String systemId = (String)partitionContext.getParam("systemId");
            if (BusiUtil.isNotNull(systemId)) {
                map.put("sendSystem", systemId);
            }
            Date yesterNextDate = DateUtils.addDays((Date)map.get(DataDict.nextRunDate.toString()), -1);
            map.put(DataDict.yesterNextDate.toString(), yesterNextDate);
            map.put("baseCcy", glSystem.getBaseCcy());
        } else {
            // First call for this context: the system row is loaded and cached, then the same keys
            // as above are filled from it.
            GlSystem glSystemNew = glSystemDao.getDate();
            partitionContext.setParam(AcCommonEnum.SYSTEM.getCode(), glSystemNew);
            map.put(DataDict.lastRunDate.toString(), glSystemNew.getLastRunDate());
            map.put(DataDict.runDate.toString(), glSystemNew.getRunDate());
            Date yesterday = DateUtils.addDays((Date)map.get(DataDict.runDate.toString()), -1);
            map.put(DataDict.yesterday.toString(), yesterday);
            map.put(DataDict.nextRunDate.toString(), glSystemNew.getNextRunDate());
            map.put("periodNo", glSystemNew.getPeriodNo());
            String systemId = (String)partitionContext.getParam("systemId");
            if (BusiUtil.isNotNull(systemId)) {
                map.put("sendSystem", systemId);
            }
            Date yesterNextDate = DateUtils.addDays((Date)map.get(DataDict.nextRunDate.toString()), -1);
            map.put(DataDict.yesterNextDate.toString(), yesterNextDate);
            map.put("baseCcy", glSystemNew.getBaseCcy());
        }
    }

    /**
     * Decides which nodes the step fans out to. Branch mode returns branch codes, set mode returns
     * shard write keys, and every other case uses the parent's list.
     */
    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        //返回部分节点的场景，需要子类扩展支持。
        if (!needShareNodeList(partitionContext, centerId)) {
            // An empty list means no node gets a partition.
            return new ArrayList<>();
        }
        //按机构分库或按分片返回节点列表
        String sharedKey = (String) partitionContext.getParam(SHARED_KEY);
        if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isEquals(sharedKey, SHARD_TYPE_BRANCH)) {
            Map<String, GlFmBranch> branchMap = acMappingParamInitComponent.dealGlBranch();
            // Without sharedKeyInd every configured branch is a node. With it, only branches whose
            // accounting-branch flag equals that value are kept; with "O", for example, only
            // branches flagged "O" remain.
            String sharedKeyInd = (String) partitionContext.getParam("sharedKeyInd");
            if (BusiUtil.isNull(sharedKeyInd)) {
                return branchMap.keySet().stream().collect(Collectors.toList());
            } else {
                return branchMap.values().stream().filter(e -> BusiUtil.isEquals(e.getAccountingBranchFlag(), sharedKeyInd))
                        .map(e -> e.getBranch()).collect(Collectors.toList());
            }
        } else if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isEquals(sharedKey, SHARD_TYPE_SET) && GlDbShardHelper.isShardDb()) {
            Set<String> sets = GlDbShardHelper.getAllDbWriteKey();
            if (BusiUtil.isNotNull(sets)) {
                return sets.stream().collect(Collectors.toList());
            }
        }
        return super.getNodeIdList(partitionContext, centerId);
    }

    /**
     * 扩展点:子类可重写返回false，此时不返回任何节点
     * @param partitionContext
     * @param centerId
     * @return
     */
    public boolean needShareNodeList(PartitionContext partitionContext, String centerId) {
        return true;
    }

    /**
     * 重写getSegmentList方法，在分段查询时增加数据库分库分片参数处理
     * @param partitionContext
     * @param dataLocation
     * @return
     */
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        String tableId = dataLocation.getTableId();
        String nodeId = dataLocation.getNodeId();
        log.info("GetSegmentList dataLocation:[{}]", dataLocation);
        List<Segment> ret;
        try {
            Map<String, Object> map = new HashMap<>();
            //多字段keyField时，mysql使用concat拼接，oracle使用||拼接
            map.put("cometKeyField", convertKeyField(partitionContext.getPartitionParam().getKeyField()));
            map.put("cometSqlType", "segment");
            if (tableId != null) {
                map.put("cometTableId", tableId);
            }
            //数据库分片参数共用,设置到segment查询参数里
            String sharedKey = (String) partitionContext.getParam(SHARED_KEY);
            // In branch mode the node id is the branch value for the query. getSegmentCondMap can
            // then replace it with an explicit sharedNode parameter.
            if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isEquals(sharedKey, SHARD_TYPE_BRANCH)) {
                map.put(sharedKey, nodeId);
            }
            //允许子类对其他上下文参数转换为表达参数map进行处理
            getSegmentCondMap(partitionContext, map);
            log.info("GetSegmentList 查询传入参数:[{}]", map.toString());
            //根据需要打开DB相关扩展
            hintManager.getInstance(nodeId, tableId);
            //重写分片表名为nodeId对应库
            doSegmentRewriteSet(partitionContext, dataLocation, map);
            // Marks the query as set-based for the SQL interceptor; like other routing state it is
            // meant to last only for this call.
            if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isEquals(sharedKey, SHARD_TYPE_SET)) {
                GlTdSqlInterceptor.setSegmentBySet(true);
            }
            List<Map<String, Object>> list = cometBatchDao.selectSegmentList(getNamePace(partitionContext.getStepName()), map,
                    partitionContext.getPartitionParam().getSegmentSize());
            ret = mapToSegment(list);
        } catch (Exception e) {
            log.error("分段执行异常-GetSegmentList-[{}]-[{}]", e.getMessage(), e);
            throw e;
        } finally {
            // Hint and shard routing are cleared on success and failure alike, so routing set for
            // this query cannot leak into the next one run afterwards.
            hintManager.close();
            GlDbShardHelper.clearData();
        }
        return ret;
    }

    /**
     * Sets table-name routing for a partition-level segment query. Branch mode rewrites by node
     * only when dbSharedRewrite is "Y". Set mode requires both dbSharedRewrite "Y" and
     * shardTableName, throws if either is missing, and rewrites by hash for that table and node.
     */
    private void doSegmentRewriteSet(PartitionContext partitionContext, DataLocation dataLocation, Map<String, Object> map) {
        //按分库方式
        String sharedKey = (String) partitionContext.getParam(SHARED_KEY);
        if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isEquals(sharedKey, SHARD_TYPE_BRANCH)) {
            String dbSharedRewrite = (String) partitionContext.getParam(SHARED_REWRITE);
            //重写分片表名为nodeId对应库
            if (BusiUtil.isEquals(dbSharedRewrite, "Y")) {
                GlDbShardHelper.rewriteForNext(dataLocation.getNodeId());
            }
        } else if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isEquals(sharedKey, SHARD_TYPE_SET)) {
            String dbSharedRewrite = (String) partitionContext.getParam(SHARED_REWRITE);
            if (!BusiUtil.isEquals(dbSharedRewrite, "Y")) {
                throw new RuntimeException("按分片方式分段，必须设置透传标志[" + SHARED_REWRITE + "]为[Y]!");
            }
            if (BusiUtil.isNull(partitionContext.getParam(SHARD_TABLE_NAME))) {
                throw new RuntimeException("按分片方式分段，必须设置分片表名参数[" + SHARD_TABLE_NAME + "]!");
            }
            //重写分片表set名为指定节点对应库
            GlDbShardHelper.rewriteHashForNext((String) partitionContext.getParam(SHARD_TABLE_NAME), dataLocation.getNodeId());
        }
        //表配置需要纳入分区路由
        if (GlDbShardHelper.isNeedRewrite() && BusiUtil.isNotNull(partitionContext.getParam(SHARD_TABLE_NAME)) &&
                BusiUtil.isNotNull(dataLocation.getTableId())) {
            GlDbShardHelper.setRewriteTableSuffix((String) partitionContext.getParam(SHARD_TABLE_NAME), dataLocation.getTableId());
        }
    }

    /**
     * 多字段keyField(如A,B)时，mysql解析为concat(A,B)，oracle解析为(A||B)
     * @param keyFields
     * @return
     */
    private String convertKeyField(String keyFields) {
        // A single field, or a database type other than mysql and oracle, is returned unchanged.
        // For example "A,B" becomes "concat(A,B)" on mysql and "(A||B)" on oracle.
        if (keyFields.contains(",")) {
            if (DbTypeHelper.DbType().equalsIgnoreCase("mysql")) {
                return "concat(" + keyFields + ")";
            } else if (DbTypeHelper.DbType().equalsIgnoreCase("oracle")) {
                return "(" + keyFields.replace(",","||") + ")";
            }
        }
        return keyFields;
    }

    /**
     * Each result row must carry SEGMENT_START, SEGMENT_END and SEGMENT_ROW_COUNT. The count goes
     * through String.valueOf, so numeric column types parse too, but a missing count yields "null"
     * and a NumberFormatException.
     */
    private List<Segment> mapToSegment(List<Map<String, Object>> list) {
        List<Segment> segmentList = new ArrayList<>();
        for (Map<String, Object> map : list) {
            Segment segment = new Segment((Comparable) map.get("SEGMENT_START"), (Comparable) map.get("SEGMENT_END"),
                    Integer.parseInt(String.valueOf(map.get("SEGMENT_ROW_COUNT"))));
            segmentList.add(segment);
        }
        return segmentList;
    }

    /**
     * Splits the current segment of a step into sub-segments, using the runtime page size instead
     * of the segment size.
     */
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        log.info("GetSubSegmentList dataLocation:[{}]", stepContext.getDataLocation());
        DataLocation dataLocation = stepContext.getDataLocation();
        Segment segment = stepContext.getSegment();
        String tableId = dataLocation.getTableId();
        String nodeId = dataLocation.getNodeId();
        List<Segment> ret;
        try {
            Map<String, Object> map = new HashMap<>();
            //多字段keyField时，mysql使用concat拼接，oracle使用||拼接
            map.put("cometKeyField", convertKeyField(stepContext.getPartitionParam().getKeyField()));
            //默认为segment方式调用
            map.put("cometSqlType", "segment");
            // The parent segment's bounds are passed only when both ends are present. Otherwise
            // the query covers the whole table or node.
            if (segment != null && segment.getSegmentStart() != null && segment.getSegmentEnd() != null) {
                map.put("cometStart", segment.getSegmentStart());
                map.put("cometEnd", segment.getSegmentEnd());
            }
            if (tableId != null) {
                map.put("cometTableId", tableId);
            }
            //数据库分片参数共用,设置到segment查询参数里
            String sharedKey = (String) stepContext.getParam(SHARED_KEY);
            // Storing the node id as sharedNode makes getSegmentCondMap put it under the sharedKey
            // key. Set mode also passes it under "branch".
            if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isEquals(sharedKey, SHARD_TYPE_BRANCH)) {
                stepContext.setParam(SHARED_NODE, nodeId);
            } else if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isEquals(sharedKey, SHARD_TYPE_SET)) {
                stepContext.setParam(SHARED_NODE, nodeId);
                map.put(KEY_PARAM_BRANCH, nodeId);
            }
            //允许子类对其他上下文参数转换为表达参数map进行处理
            getSegmentCondMap(stepContext, map);
            log.info("GetSubSegmentList 查询传入参数:[{}]", map.toString());
            //打开DB相关扩展
            hintManager.getInstance(nodeId, tableId);
            //重写分片表名
            tdRewriteSubSegment(stepContext, map);
            List<Map<String, Object>> list = cometBatchDao.selectSegmentList(getNamePace(stepContext.getStepName()), map,
                    stepContext.getRuntimeProperties().getPageSize());
            ret = mapToSegment(list);
        } catch (Exception e) {
            log.error("分段执行异常-GetSubSegmentList-[{}]-[{}]", e.getMessage(), e);
            throw e;
        } finally {
            hintManager.close();
            GlDbShardHelper.clearData();
        }
        return ret;
    }

    /**
     *     获取tableIds，支持分片处理
     * @param partitionContext
     * @param centerId
     * @param nodeId
     * @return
     */
    @Override
    public List<String> getTableIdList(PartitionContext partitionContext, String centerId, String nodeId) {
        String sharedKey = (String) partitionContext.getParam(SHARED_KEY);
        String dbSharedRewrite = (String) partitionContext.getParam(SHARED_REWRITE);
        if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isEqualY(dbSharedRewrite)
                && BusiUtil.isNotNull(partitionContext.getParam(SHARD_TABLE_NAME)) && GlDbShardHelper.isShardDb()) {
            String shardTableName = (String) partitionContext.getParam(SHARD_TABLE_NAME);
            GlPartitionTableEnum tableEnum = GlPartitionTableEnum.getEnum(shardTableName);
            // An unknown shardTableName falls back to the parent's table ids.
            if (tableEnum != null) {
                GlSystem glSystem = (GlSystem)partitionContext.getParam(AcCommonEnum.SYSTEM.getCode());
                if (null == glSystem) {
                    glSystem = glSystemDao.getDate();
                    partitionContext.setParam(AcCommonEnum.SYSTEM.getCode(), glSystem);
                }
                return GlDbShardHelper.getRewritePartitionIds(tableEnum, glSystem.getRunDate());
            }
        }
        return super.getTableIdList(partitionContext, centerId, nodeId);
    }

    private void tdRewriteSubSegment(StepContext stepContext, Map<String, Object> map) {
        //按分库方式
        String sharedKey = (String) stepContext.getParam(SHARED_KEY);
        if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isEquals(sharedKey, SHARD_TYPE_BRANCH)) {
            String dbSharedRewrite = (String) stepContext.getParam(SHARED_REWRITE);
            //重写分片表名
            if (BusiUtil.isEquals(dbSharedRewrite, "Y")) {
                GlDbShardHelper.rewriteForNext(stepContext.getDataLocation().getNodeId());
            }
        } else if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isEquals(sharedKey, SHARD_TYPE_SET)) {
            String dbSharedRewrite = (String) stepContext.getParam(SHARED_REWRITE);
            if (BusiUtil.isEquals(dbSharedRewrite, "Y")) {
                GlDbShardHelper.rewriteForNext(stepContext.getDataLocation().getNodeId());
            }
        }
        //表配置需要纳入分区路由
        if (GlDbShardHelper.isNeedRewrite() && BusiUtil.isNotNull(stepContext.getParam(SHARD_TABLE_NAME)) &&
                BusiUtil.isNotNull(stepContext.getDataLocation().getTableId())) {
            GlDbShardHelper.setRewriteTableSuffix((String) stepContext.getParam(SHARD_TABLE_NAME),
                    stepContext.getDataLocation().getTableId());
        }
    }

    /**
     * 获取共用参数列表map
     * @param stepContext
     * @return
     */
    public Map<String, String> getSharedParamMap(StepContext stepContext) {
        Map<String, String> retMap = new HashMap<>(1);
        //数据库分片参数共用值获取
        String sharedKey = (String) stepContext.getParam(SHARED_KEY);
        String sharedNode = (String) stepContext.getParam(SHARED_NODE);
        if (BusiUtil.isNull(sharedNode) && BusiUtil.isNotNull(stepContext.getDataLocation())) {
            sharedNode = stepContext.getDataLocation().getNodeId();
        }
        if (BusiUtil.isNotNull(sharedKey) && BusiUtil.isNotNull(sharedNode)) {
            retMap.put(sharedKey, sharedNode);
        }
        return retMap;
    }

    /**
     * 分段结果保存在fixSharedSegments参数中，首次调用父类getSegmentList计算，之后直接复用该固定值。
     * @param partitionContext
     * @param dataLocation
     * @return
     */
    public List<Segment> getFixSegmentListForShared(PartitionContext partitionContext, DataLocation dataLocation) {
        List<Segment> segments = (List<Segment>)partitionContext.getParam("fixSharedSegments");
        if (BusiUtil.isNull(segments)) {
            String sharedKey = (String) partitionContext.getParam(SHARED_KEY);
            //有拆分键时以当前节点作为共用节点
            if (BusiUtil.isNotNull(sharedKey)) {
                // The first node seen becomes the shared node, and since the segments are then
                // cached, later nodes reuse its segment bounds.
                partitionContext.setParam(SHARED_NODE, dataLocation.getNodeId());
            }
            segments = super.getSegmentList(partitionContext, dataLocation);
            partitionContext.setParam("fixSharedSegments", segments);
        }
        return segments;
    }
}
