/*
 * Backs up date-keyed tables in segments, driven by configuration rows whose backup type is "01"
 * and whose segment flag is "Y". getConfigParam turns each matching row into a ConfigParam with
 * the table names, key field, segment size, segment query id and a parameter map, and it calls
 * startBackup for that table. Unlike the complex variant, it does not override the node list or
 * the segment condition, and its parameter map has no "backupType". For each segment, dealData
 * merges the row's parameters with the segment's values and calls excuteBackupSpec with the delete
 * and backup SQL ids.
 */
package com.dalnovex.accounting.job.service.back;

import com.dalnovex.accounting.dbmodel.BackRunDateClean;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.AbstractBackupBStep;
import com.dalnovex.accounting.job.base.backup.model.ConfigParam;
import com.dalnovex.accounting.runDatebackupClean.api.RunDateBackupCleanService;
import com.dalnovex.accounting.util.BusiUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("dateBackPartitionSegmentBackupStep")
public class DateBackPartitionSegmentBackupStep extends AbstractBackupBStep<Object, Object> {
    private static Logger logger = LoggerFactory.getLogger(DateBackPartitionSegmentBackupStep.class);
    private static final String NAME_SPACE_SEGMENT = "com.dalnovex.accounting.backupClean.dao.SegmentDao.";

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private RunDateBackupCleanService runDateBackupCleanService;

    @Override
    @Transactional
    public List<ConfigParam> getConfigParam() {
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        Date runDate = glSystem.getLastRunDate();

        BackRunDateClean queryParam = new BackRunDateClean();
        // Selects only rows that have backup type "01" and backup segment flag "Y". When nothing
        // matches, an empty list is returned.
        queryParam.setBackupType("01");
        queryParam.setBackupSegmentFlag("Y");
        List<BackRunDateClean> glBackupCleanParams = runDateBackupCleanService.selectByCondition(queryParam);
        List<ConfigParam> configParamList = new ArrayList<>();

        if (BusiUtil.isNotNull(glBackupCleanParams)) {
            for (final BackRunDateClean backRunDateClean : glBackupCleanParams) {
                // ConcurrentHashMap rejects null values, so a row with a null backup or delete SQL
                // id throws here.
                ConcurrentHashMap<String, Object> concurrentHashMap = new ConcurrentHashMap<>();
                concurrentHashMap.put("backupSqlId", backRunDateClean.getBackupSqlId());
                concurrentHashMap.put("deleteSqlId", backRunDateClean.getDeleteSqlId());
                concurrentHashMap.put("retainDate", BusiUtil.convertDate2Str(runDate));
                concurrentHashMap.put("runDate", BusiUtil.convertDate2Str(runDate));
                ConfigParam configParam = new ConfigParam();
                // The configured segment size is used unchanged. A null size throws a
                // NullPointerException.
                configParam.setSegmentSize(backRunDateClean.getSegmentSize().toString());
                configParam.setKeyField(backRunDateClean.getFieldName());
                configParam.setCometTableName(backRunDateClean.getBaseTableName());
                configParam.setBackupTableName(backRunDateClean.getBackupTableName());
                configParam.setSegmentSql(NAME_SPACE_SEGMENT + backRunDateClean.getBackupSegmentId());
                configParam.setParamMap(concurrentHashMap);
                configParam.setEntity(backRunDateClean.getClassName());
                configParamList.add(configParam);

                // Invoked for each row as soon as its config is added, inside the transaction of
                // this method.
                runDateBackupCleanService.startBackup(backRunDateClean.getBaseTableName());
            }
        }
        return configParamList;
    }

    /**
     * Reads the SQL ids from the first map and sends both maps merged to excuteBackupSpec.
     */
    @Override
    protected void dealData(Map map, Map<String, Object> map1) {
        String backupSqlId = MapUtils.getString(map,"backupSqlId");
        String deleteSqlId = MapUtils.getString(map,"deleteSqlId");
        // Copies map, then adds map1, so map1's values replace map's on equal keys and the
        // caller's map stays unchanged.
        Map<String,Object> params = new HashMap<>(map);
        params.putAll(map1);
        runDateBackupCleanService.excuteBackupSpec(deleteSqlId,backupSqlId,params);
    }
}
