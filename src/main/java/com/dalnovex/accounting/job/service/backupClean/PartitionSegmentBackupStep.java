/*
 * Prepares and runs a segmented backup for parameters of backup type "01" with segmenting set to
 * "Y". getConfigParam turns each due parameter into a ConfigParam that names the source and
 * history tables, key field, segment size, segment statement and entity class, and it marks that
 * table's backup started. The AbstractBackupBStep base then drives the segments and hands each
 * segment's data to dealData, which runs the configured backup statement.
 */
package com.dalnovex.accounting.job.service.backupClean;

import com.dalnovex.accounting.backupClean.api.BackupCleanService;
import com.dalnovex.accounting.dbmodel.GlBackupCleanParam;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.AbstractBackupBStep;
import com.dalnovex.accounting.job.base.backup.model.ConfigParam;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;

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

/**
 * 分段备份
 *
 */
@Service("partitionSegmentBackupStep")
public class PartitionSegmentBackupStep extends AbstractBackupBStep<Object,Object>{
    private static Logger logger = LoggerFactory.getLogger(PartitionSegmentBackupStep.class);
    private static final String NAME_SPACE_SEGMENT = "com.dalnovex.accounting.backupClean.dao.SegmentDao.";
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private BackupCleanService backupCleanService;
    @Override
    @Transactional
    public List<ConfigParam> getConfigParam() {
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        Date nextRunDate = glSystem.getNextRunDate();
        // One run date, derived from the system record's nextRunDate by DateUtils.getLastDay, is
        // used for every parameter in this call.
        Date runDate = DateUtils.getLastDay(nextRunDate);
        GlBackupCleanParam queryParam = new GlBackupCleanParam();
        queryParam.setBackupType("01");
        queryParam.setBackupSegmentFlag("Y");
        List<GlBackupCleanParam> glBackupCleanParams = backupCleanService.selectByCondition(queryParam);
        List<ConfigParam> configParamList = new ArrayList<>();
        if(BusiUtil.isNotNull(glBackupCleanParams)){
            for (GlBackupCleanParam glBackupCleanParam : glBackupCleanParams) {
                // compareTo below 0 means nextDate is still after runDate, so that table is
                // skipped; a nextDate equal to runDate is processed.
                if(runDate.compareTo(glBackupCleanParam.getNextDate())<0){
                    continue;
                }
                //备份配置文件检查
                backupCleanService.paramCheckSelfForBackUp(glBackupCleanParam);
                Date retainDate = backupCleanService.getRetainDate(runDate, glBackupCleanParam.getRetainTimeLimit());
                // Per-table values for every segment: the backup statement id and both dates,
                // formatted as strings by BusiUtil.convertDate2Str.
                ConcurrentHashMap<String, Object> concurrentHashMap = new ConcurrentHashMap<>();
                concurrentHashMap.put("backupSqlId",glBackupCleanParam.getBackupSqlId());
                concurrentHashMap.put("retainDate",BusiUtil.convertDate2Str(retainDate));
                concurrentHashMap.put("runDate",BusiUtil.convertDate2Str(runDate));
                ConfigParam configParam = new ConfigParam();
                // segmentSize must be present on the parameter, since toString is called on it.
                configParam.setSegmentSize(glBackupCleanParam.getSegmentSize().toString());
                configParam.setKeyField(glBackupCleanParam.getFieldName());
                configParam.setCometTableName(glBackupCleanParam.getBaseTableName());
                configParam.setBackupTableName(glBackupCleanParam.getHistTableName());
                // The statement id is the SegmentDao namespace plus backupSegmentId, for example
                // "q" gives "com.dalnovex.accounting.backupClean.dao.SegmentDao.q".
                configParam.setSegmentSql(NAME_SPACE_SEGMENT+glBackupCleanParam.getBackupSegmentId());
                configParam.setParamMap(concurrentHashMap);
                configParam.setEntity(glBackupCleanParam.getClassName());
                configParamList.add(configParam);
                // startBackup runs only after the self check has passed and the ConfigParam has
                // been queued; nothing in this class calls endBackup.
                backupCleanService.startBackup(glBackupCleanParam.getBaseTableName());
            }
        }
        return configParamList;
    }

    @Override
    protected void dealData(Map data, Map<String, Object> extraParams) {
        // The statement id comes from the segment data. The merged copy lets extraParams replace
        // any same-named key without changing data.
        String backupSqlId = MapUtils.getString(data,"backupSqlId");
        Map<String,Object> params = new HashMap<>(data);
        params.putAll(extraParams);
        backupCleanService.excuteBackupSpec(backupSqlId,params);
    }
}
