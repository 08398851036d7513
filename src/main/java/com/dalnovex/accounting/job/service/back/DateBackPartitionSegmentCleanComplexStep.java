/*
 * Cleans date-keyed tables in branch-partitioned segments, driven by configuration rows whose
 * clean type is "04" and whose clean segment flag is "Y". getConfigParam turns each row into a
 * ConfigParam with a scaled segment size, the clean segment query id and a parameter map built
 * from the last run date, and it calls startClean for each table. getNodeIdList makes one
 * partition per branch, and getSegmentCondMap tags each segment's condition with that branch. For
 * each segment, dealData merges the parameters and runs the row's clean SQL through excuteClean.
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
import com.dalnovex.accounting.util.DateUtils;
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

@Service("dateBackPartitionSegmentCleanComplexStep")
public class DateBackPartitionSegmentCleanComplexStep extends AbstractBackupBStep<Object, Object> {
    private static Logger logger = LoggerFactory.getLogger(DateBackPartitionSegmentCleanComplexStep.class);
    private static final String NAME_SPACE_SEGMENT = "com.dalnovex.accounting.backupClean.dao.SegmentDao.";
    /**
     * Multiplier applied to each row's configured segment size for cleaning. With its value of 5,
     * a configured size of 200 gives clean segments of 1000.
     */
    private static final int TEN_TIMES = 5;

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private RunDateBackupCleanService runDateBackupCleanService;

    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    /**
     * Uses the branch map's keys as node ids, one partition per branch. It falls back to the base
     * list when BusiUtil.isNull treats the map as absent.
     */
    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        Map<String, GlFmBranch> branchMap = acMappingParamInitComponent.dealGlBranch();
        return BusiUtil.isNull(branchMap) ? super.getNodeIdList(partitionContext, centerId) : branchMap.keySet().stream().collect(Collectors.toList());
    }

    /**
     * Puts the partition's node id, a branch key, into the segment condition as "branch". Nothing
     * is added for a null location.
     */
    @Override
    public void getSegmentCondMap(DataLocation dataLocation, Map<String, Object> map) {
        if (BusiUtil.isNotNull(dataLocation)) {
            map.put("branch", dataLocation.getNodeId());
        }
    }

    @Override
    public List<ConfigParam> getConfigParam() {
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        Date runDate = glSystem.getLastRunDate();

        BackRunDateClean queryParam = new BackRunDateClean();
        // Filters on the clean type and clean segment flag rather than the backup fields. An empty
        // or null result yields an empty list.
        queryParam.setCleanType("04");
        queryParam.setCleanSegmentFlag("Y");

        List<BackRunDateClean> backRunDateCleanList = runDateBackupCleanService.selectByCondition(queryParam);
        List<ConfigParam> configParamList = new ArrayList<>();

        if (BusiUtil.isNotNull(backRunDateCleanList)) {
            for (final BackRunDateClean backRunDateClean : backRunDateCleanList) {
                ConfigParam configParam = new ConfigParam();
                // 清理的分段大小为配置分段大小的倍数
                configParam.setSegmentSize(String.valueOf(backRunDateClean.getSegmentSize().intValue() * TEN_TIMES));
                configParam.setKeyField(backRunDateClean.getFieldName());
                configParam.setCometTableName(backRunDateClean.getBaseTableName());
                configParam.setBackupTableName(backRunDateClean.getBackupTableName());

                // Both the retain date and the retain ledger date equal the last run date.
                // retainLedger is the same instant formatted with the pattern that includes
                // fractional seconds.
                Date retainDate = runDate;
                Date retainLedgerDate = runDate;
                String retainLedger = DateUtils.getDateTime(retainLedgerDate, "yyyy-MM-dd HH:mm:ss.SSSSSS");
                // ConcurrentHashMap rejects null values, so the clean SQL id, the clean type and
                // the formatted dates must be non-null. The clean type is stored under the key
                // "backupType".
                ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
                params.put("cleanSqlId", backRunDateClean.getCleanSqlId());
                params.put("retainDate", BusiUtil.convertDate2Str(retainDate));
                params.put("runDate", BusiUtil.convertDate2Str(runDate));
                params.put("backupType", backRunDateClean.getCleanType());
                params.put("retainLedger", retainLedger);
                configParam.setParamMap(params);

                configParam.setEntity(backRunDateClean.getClassName());
                configParam.setSegmentSql(NAME_SPACE_SEGMENT + backRunDateClean.getCleanSegmentId());
                configParamList.add(configParam);
                // Runs once per row after its config is added, before any segment is cleaned.
                runDateBackupCleanService.startClean(backRunDateClean.getBaseTableName());
            }
        }
        return configParamList;
    }

    /**
     * Only the clean SQL id is read. The merged map, where map1 overrides map on equal keys,
     * becomes the parameter set for excuteClean.
     */
    @Override
    protected void dealData(Map map, Map<String, Object> map1) {
        String cleanSqlId = MapUtils.getString(map, "cleanSqlId");
        Map<String, Object> params = new HashMap<>();
        params.putAll(map);
        params.putAll(map1);
        runDateBackupCleanService.excuteClean(cleanSqlId, params);
    }
}
