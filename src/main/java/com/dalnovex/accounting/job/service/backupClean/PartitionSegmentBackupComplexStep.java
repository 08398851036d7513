/*
 * Prepares and runs a branch-segmented backup for parameters of backup type "04" with segmenting
 * set to "Y". getConfigParam turns each due parameter into a ConfigParam that names the source and
 * history tables, key field, segment size, segment statement and entity class, and it marks each
 * table's backup started. The AbstractBackupBStep base then drives the segments from these
 * settings. getNodeIdList makes each branch a node, getSegmentCondMap passes a segment's node id
 * as the branch condition, and dealData runs the backup statement for each segment's data.
 */
package com.dalnovex.accounting.job.service.backupClean;

import com.dalnovex.accounting.backupClean.api.BackupCleanService;
import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.GlBackupCleanParam;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.AbstractBackupBStep;
import com.dalnovex.accounting.job.base.backup.model.ConfigParam;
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
import org.springframework.transaction.annotation.Transactional;

/**
 * 分段备份(复杂场景使用)
 *
 */
@Service("partitionSegmentBackupComplexStep")
public class PartitionSegmentBackupComplexStep extends AbstractBackupBStep<Object,Object> {
    private static Logger logger = LoggerFactory.getLogger(PartitionSegmentBackupComplexStep.class);
    private static final String NAME_SPACE_SEGMENT = "com.dalnovex.accounting.backupClean.dao.SegmentDao.";
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private BackupCleanService backupCleanService;
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;
    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext,String stepId){
        // Node ids are the keys of the branch map; when BusiUtil.isNull holds for that map, the
        // base class's node list is used instead.
        Map<String, GlFmBranch> branchMap = acMappingParamInitComponent.dealGlBranch();
        return BusiUtil.isNull(branchMap) ? super.getNodeIdList(partitionContext,stepId) : branchMap.keySet().stream().collect(Collectors.toList());
    }
    @Override
    public void getSegmentCondMap(DataLocation dataLocation, Map<String, Object> paramMap){
        // Without a data location no branch condition is added, and paramMap is left as it was.
        if(BusiUtil.isNotNull(dataLocation)){
            paramMap.put("branch",dataLocation.getNodeId());
        }
    }
    @Override
    @Transactional
    public List<ConfigParam> getConfigParam() {
        // The run date is computed once from the system record and applies to every parameter; a
        // parameter runs when its nextDate is on or before it, so equal dates are included.
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        Date nextRunDate = glSystem.getNextRunDate();
        Date runDate = DateUtils.getLastDay(nextRunDate);
        GlBackupCleanParam queryParam = new GlBackupCleanParam();
        queryParam.setBackupType("04");
        queryParam.setBackupSegmentFlag("Y");
        List<GlBackupCleanParam> glBackupCleanParams = backupCleanService.selectByCondition(queryParam);
        List<ConfigParam> configParamList = new ArrayList<>();
        if(BusiUtil.isNotNull(glBackupCleanParams)){
            for (GlBackupCleanParam glBackupCleanParam : glBackupCleanParams) {
                if(runDate.compareTo(glBackupCleanParam.getNextDate())<0){
                    continue;
                }
                //备份配置文件检查
                backupCleanService.paramCheckSelfForBackUp(glBackupCleanParam);
                Date retainDate = backupCleanService.getRetainDate(runDate, glBackupCleanParam.getRetainTimeLimit());
                // These values reach every segment of this table: the backup statement id, both
                // dates as strings from BusiUtil.convertDate2Str, and the backup type.
                ConcurrentHashMap<String, Object> concurrentHashMap = new ConcurrentHashMap<>();
                concurrentHashMap.put("backupSqlId",glBackupCleanParam.getBackupSqlId());
                concurrentHashMap.put("retainDate",BusiUtil.convertDate2Str(retainDate));
                concurrentHashMap.put("runDate",BusiUtil.convertDate2Str(runDate));
                concurrentHashMap.put("backupType",glBackupCleanParam.getBackupType());
                ConfigParam configParam = new ConfigParam();
                // segmentSize must be set on the parameter, because toString is called on it
                // directly.
                configParam.setSegmentSize(glBackupCleanParam.getSegmentSize().toString());
                configParam.setKeyField(glBackupCleanParam.getFieldName());
                configParam.setCometTableName(glBackupCleanParam.getBaseTableName());
                configParam.setBackupTableName(glBackupCleanParam.getHistTableName());
                // The segment statement id is the SegmentDao namespace plus backupSegmentId. For
                // example, id "q" gives "com.dalnovex.accounting.backupClean.dao.SegmentDao.q".
                configParam.setSegmentSql(NAME_SPACE_SEGMENT+glBackupCleanParam.getBackupSegmentId());
                configParam.setParamMap(concurrentHashMap);
                configParam.setEntity(glBackupCleanParam.getClassName());
                configParamList.add(configParam);
                // startBackup runs only after the parameter has passed the self check and its
                // ConfigParam is queued; this class makes no endBackup call.
                backupCleanService.startBackup(glBackupCleanParam.getBaseTableName());
            }
        }
        return configParamList;
    }


    @Override
    protected void dealData(Map data, Map<String, Object> extraParams) {
        // backupSqlId is read from the segment data before the merge. Keys in extraParams then
        // override same-named keys in the copy, and data itself stays unchanged.
        String backupSqlId = MapUtils.getString(data,"backupSqlId");
        Map<String,Object> params = new HashMap<>(data);
        params.putAll(extraParams);
        backupCleanService.excuteBackupSpec(backupSqlId,params);
    }

}
