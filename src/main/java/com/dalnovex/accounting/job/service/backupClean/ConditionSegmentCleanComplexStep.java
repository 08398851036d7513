/*
 * Multi-branch segmented clean step built on AbstractBackupBStep. getConfigParam turns each due
 * clean parameter row of type 04 with the segment flag set into a ConfigParam. Each ConfigParam
 * holds the table names, key field, an enlarged segment size, the segmenting query id and a
 * parameter map with the clean statement id, date cut-offs and the clean type. getNodeIdList
 * spreads the work over the branch codes when branches are configured, and getSegmentCondMap adds
 * the node id of a data location as the branch condition. dealData merges each chunk with the
 * temporary variables and runs the clean statement. Tables are marked as cleaning while their
 * configs are built.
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

/**
 * <p>
 * 多机构按段删除
 *
 */
@Service("conditionSegmentCleanComplexStep")
public class ConditionSegmentCleanComplexStep extends AbstractBackupBStep<Object, Object> {

    private static Logger logger = LoggerFactory.getLogger(ConditionSegmentCleanComplexStep.class);

    /**
     * Namespace prefix for the segmenting query. It is joined with a row's clean segment id to
     * give the full statement id.
     */
    private final static String NAME_SPACE_SEGMENT = "com.dalnovex.accounting.backupClean.dao.SegmentDao.";

    //分段大小倍数
    private static final int TEN_TIMES = 5;

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private BackupCleanService backupCleanService;

    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    @Override
    public List<String> getNodeIdList(PartitionContext partitionContext, String centerId) {
        // Node ids are the keys of the branch map, one per branch code. When that map is null or
        // empty the base class's node list is used instead.
        Map<String, GlFmBranch> branchMap = acMappingParamInitComponent.dealGlBranch();
        if (BusiUtil.isNull(branchMap)) {
            return super.getNodeIdList(partitionContext, centerId);
        } else {
            return branchMap.keySet().stream().collect(Collectors.toList());
        }
    }

    @Override
    public void getSegmentCondMap(DataLocation dataLocation, Map<String, Object> map) {
        if (BusiUtil.isNotNull(dataLocation)) {
            // The node id of the data location becomes the branch condition for segment queries.
            // When the location is null, nothing is added.
            map.put("branch", dataLocation.getNodeId());
        }
    }

    @Override
    public List<ConfigParam> getConfigParam() {
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        Date nextRunDate = glSystem.getNextRunDate();
        Date runDate = DateUtils.getLastDay(nextRunDate);
        GlBackupCleanParam queryParam = new GlBackupCleanParam();
        // Selects only rows with clean type 04 and segment flag Y. The ConditionSegmentCleanStep
        // counterpart uses type 02.
        queryParam.setCleanType("04");
        queryParam.setCleanSegmentFlag("Y");
        List<GlBackupCleanParam> glBackupCleanParams = backupCleanService.selectByCondition(queryParam);
        List<ConfigParam> configParamList = new ArrayList<>();
        if(BusiUtil.isNotNull(glBackupCleanParams)) {
            for (GlBackupCleanParam glBackupCleanParam : glBackupCleanParams) {
                // Rows whose next date is still after runDate are skipped, and equal dates count
                // as due. Skipped rows get no config and no clean status change.
                if (runDate.compareTo(glBackupCleanParam.getNextDate()) < 0) {
                    continue;
                }
                // The row is validated before any config is built. Whatever this check throws
                // leaves getConfigParam, because nothing here catches it.
                backupCleanService.paramCheckSelfForClean(glBackupCleanParam);
                ConfigParam configParam = new ConfigParam();
                // The configured segment size is multiplied by TEN_TIMES, which is 5, so a
                // configured 1000 becomes "5000". A null segment size throws here.
                configParam.setSegmentSize(String.valueOf(glBackupCleanParam.getSegmentSize().intValue()*TEN_TIMES));
                configParam.setKeyField(glBackupCleanParam.getFieldName());
                configParam.setCometTableName(glBackupCleanParam.getBaseTableName());
                configParam.setBackupTableName(glBackupCleanParam.getHistTableName());
                Date retainDate = backupCleanService.getRetainDate(runDate, glBackupCleanParam.getRetainTimeLimit());
                // This cut-off is based on the current clock time rather than runDate, using the
                // same retain limit.
                Date retainLedgerDate = backupCleanService.getRetainDate(new Date(), glBackupCleanParam.getRetainTimeLimit());
                // The pattern here has microsecond digits, unlike the seconds-only pattern in the
                // non-segment clean step.
                String retainLedger = DateUtils.getDateTime(retainLedgerDate, "yyyy-MM-dd HH:mm:ss.SSSSSS");
                ConcurrentHashMap params = new ConcurrentHashMap();
                params.put("cleanSqlId", glBackupCleanParam.getCleanSqlId());
                // Dates in this map are stored as strings produced by BusiUtil.convertDate2Str,
                // not as Date objects.
                params.put("retainDate", BusiUtil.convertDate2Str(retainDate));
                params.put("runDate", BusiUtil.convertDate2Str(runDate));
                params.put("backupType", glBackupCleanParam.getCleanType());
                params.put("retainLedger", retainLedger);
                configParam.setParamMap(params);
                configParam.setEntity(glBackupCleanParam.getClassName());
                configParam.setSegmentSql(NAME_SPACE_SEGMENT + glBackupCleanParam.getCleanSegmentId());
                configParamList.add(configParam);
                // The table is marked as cleaning while its config is built, before any segment
                // has been processed.
                backupCleanService.startClean(glBackupCleanParam.getBaseTableName());
            }
        }
        return configParamList;
    }

    /**
     * 处理业务数据接口
     * @param chunks 分段数据列表
     * @param tempVars 临时变量
     */
    @Override
    protected void dealData(Map chunks, Map<String, Object> tempVars) {
        // The statement id is read under the same cleanSqlId key that getConfigParam puts into
        // each table's parameter map.
        String cleanSqlId = MapUtils.getString(chunks, "cleanSqlId");
        Map<String, Object> params = new HashMap<String, Object>();
        params.putAll(chunks);
        // tempVars are added after the chunk, so on a shared key the temporary variable wins.
        params.putAll(tempVars);
        //执行清理语句
        backupCleanService.excuteClean(cleanSqlId, params);
    }

}
