/*
 * Backs up date-keyed tables in branch-partitioned segments, driven by configuration rows whose
 * backup type is "04" and whose segment flag is "Y". getConfigParam turns each matching row into a
 * ConfigParam that carries the table names, key field, segment size, segment query id and a
 * parameter map, and it calls startBackup for that table. getNodeIdList makes one partition node
 * per branch. getSegmentCondMap puts each partition's node id into the segment condition as
 * "branch". For each segment, dealData merges the row's parameters with the segment's values and
 * passes the delete and backup SQL ids to excuteBackupSpec.
 */
package com.dalnovex.accounting.job.service.back;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.BackRunDateClean;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.AbstractBackupBStep;
import com.dalnovex.accounting.job.base.backup.model.ConfigParam;
import com.dalnovex.accounting.runDatebackupClean.api.RunDateBackupCleanService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("dateBackPartitionSegmentBackupComplexStep")
public class DateBackPartitionSegmentBackupComplexStep extends AbstractBackupBStep<Object, Object> {
    private static Logger logger = LoggerFactory.getLogger(DateBackPartitionSegmentBackupComplexStep.class);
    private static final String NAME_SPACE_SEGMENT = "com.dalnovex.accounting.backupClean.dao.SegmentDao.";

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private RunDateBackupCleanService runDateBackupCleanService;

    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    /**
     * Returns the keys of the branch map from dealGlBranch as the partition node ids, so there is
     * one node per branch. When BusiUtil.isNull treats that map as absent, it falls back to the
     * base class's node list.
     */
    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        Map<String, GlFmBranch> branchMap = acMappingParamInitComponent.dealGlBranch();
        return BusiUtil.isNull(branchMap) ? super.getNodeIdList(partitionContext, centerId) : branchMap.keySet().stream().collect(Collectors.toList());
    }

    /**
     * Stores the partition's node id, which is a branch key from getNodeIdList, under "branch" in
     * the segment condition map. A null location leaves the map unchanged.
     */
    @Override
    public void getSegmentCondMap(DataLocation dataLocation, Map<String, Object> map) {
        if (BusiUtil.isNotNull(dataLocation)) {
            map.put("branch", dataLocation.getNodeId());
        }
    }

    /**
     * Reads the last run date from GlSystem and uses it for both runDate and retainDate in every
     * row. If no GlSystem row is returned, this throws a NullPointerException before any config is
     * built.
     */
    @Override
    @Transactional
    public List<ConfigParam> getConfigParam() {
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        Date runDate = glSystem.getLastRunDate();

        BackRunDateClean queryParam = new BackRunDateClean();
        // Only rows that have backup type "04" and backup segment flag "Y" are selected. A null or
        // empty result gives an empty list and starts no backup.
        queryParam.setBackupType("04");
        queryParam.setBackupSegmentFlag("Y");
        List<BackRunDateClean> backRunDateCleanList = runDateBackupCleanService.selectByCondition(queryParam);
        List<ConfigParam> configParamList = new ArrayList<>();

        if (BusiUtil.isNotNull(backRunDateCleanList)) {
            for (final BackRunDateClean backRunDateClean : backRunDateCleanList) {
                // ConcurrentHashMap rejects null values. Each selected row therefore needs a
                // non-null backup SQL id, delete SQL id and backup type, and the formatted date
                // must not be null.
                ConcurrentHashMap<String, Object> concurrentHashMap = new ConcurrentHashMap<>();
                concurrentHashMap.put("backupSqlId", backRunDateClean.getBackupSqlId());
                concurrentHashMap.put("deleteSqlId", backRunDateClean.getDeleteSqlId());
                concurrentHashMap.put("retainDate", BusiUtil.convertDate2Str(runDate));
                concurrentHashMap.put("runDate", BusiUtil.convertDate2Str(runDate));
                concurrentHashMap.put("backupType", backRunDateClean.getBackupType());
                ConfigParam configParam = new ConfigParam();
                // Throws a NullPointerException if a row has no segment size.
                configParam.setSegmentSize(backRunDateClean.getSegmentSize().toString());
                configParam.setKeyField(backRunDateClean.getFieldName());
                configParam.setCometTableName(backRunDateClean.getBaseTableName());
                configParam.setBackupTableName(backRunDateClean.getBackupTableName());
                // The segment query id is the segment DAO namespace plus the configured id, e.g. a
                // segment id "x" gives "com.dalnovex.accounting.backupClean.dao.SegmentDao.x".
                configParam.setSegmentSql(NAME_SPACE_SEGMENT + backRunDateClean.getBackupSegmentId());
                configParam.setParamMap(concurrentHashMap);
                configParam.setEntity(backRunDateClean.getClassName());
                configParamList.add(configParam);

                // Called once per row, right after its config is added and before any segment is
                // processed. It runs inside this method's transaction.
                runDateBackupCleanService.startBackup(backRunDateClean.getBaseTableName());
            }
        }
        return configParamList;
    }

    @Override
    protected void dealData(Map map, Map<String, Object> map1) {
        String backupSqlId = MapUtils.getString(map, "backupSqlId");
        String deleteSqlId = MapUtils.getString(map, "deleteSqlId");
        // Copies the map so the caller's map is not changed. Because map1 is added second, its
        // entries win on equal keys, such as the "branch" value set by getSegmentCondMap.
        Map<String, Object> params = new HashMap<>(map);
        params.putAll(map1);
        runDateBackupCleanService.excuteBackupSpec(deleteSqlId, backupSqlId, params);
    }
}
