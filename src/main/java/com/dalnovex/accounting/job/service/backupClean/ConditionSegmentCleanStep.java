/*
 * Segmented clean step built on AbstractBackupBStep for a single branch space. getConfigParam
 * turns each due clean parameter row of type 02 with the segment flag set into a ConfigParam. Each
 * ConfigParam holds the table names, key field, the configured segment size, the segmenting query
 * id and a parameter map with the clean statement id and the run and retain dates as strings. The
 * base class then splits each table into segments. For each chunk it calls dealData, which merges
 * the chunk with the temporary variables and runs the clean statement. Tables are marked as
 * cleaning while their configs are built.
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

/**
 * <p>
 * 按段删除
 *
 */
@Service("conditionSegmentCleanStep")
public class ConditionSegmentCleanStep extends AbstractBackupBStep<Object, Object> {

    private static Logger logger = LoggerFactory.getLogger(ConditionSegmentCleanStep.class);

    /**
     * Namespace prefix for the segmenting query. Each row's clean segment id is appended to it to
     * form the full statement id.
     */
    private final static String NAME_SPACE_SEGMENT = "com.dalnovex.accounting.backupClean.dao.SegmentDao.";

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private BackupCleanService backupCleanService;

    @Override
    public List<ConfigParam> getConfigParam() {
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        Date nextRunDate = glSystem.getNextRunDate();
        // runDate comes from DateUtils.getLastDay applied to the system's next run date. It drives
        // both the due check and the retain date.
        Date runDate = DateUtils.getLastDay(nextRunDate);
        GlBackupCleanParam queryParam = new GlBackupCleanParam();
        // Only rows with clean type 02 and segment flag Y are selected. The multi-branch variant
        // uses 04 instead.
        queryParam.setCleanType("02");
        queryParam.setCleanSegmentFlag("Y");
        List<GlBackupCleanParam> glBackupCleanParams = backupCleanService.selectByCondition(queryParam);
        List<ConfigParam> configParamList = new ArrayList<>();
        if(BusiUtil.isNotNull(glBackupCleanParams)) {
            for (GlBackupCleanParam glBackupCleanParam : glBackupCleanParams) {
                // Not-yet-due rows, whose next date is after runDate, are skipped without a config
                // or a status change. Equal dates count as due.
                if (runDate.compareTo(glBackupCleanParam.getNextDate()) < 0) {
                    continue;
                }
                // Validation runs before the config is built. Whatever it throws is not caught
                // here, so it ends getConfigParam.
                backupCleanService.paramCheckSelfForClean(glBackupCleanParam);
                ConfigParam configParam = new ConfigParam();
                // The segment size is passed through unchanged as text. A null value throws here.
                configParam.setSegmentSize(glBackupCleanParam.getSegmentSize().toString());
                configParam.setKeyField(glBackupCleanParam.getFieldName());
                configParam.setCometTableName(glBackupCleanParam.getBaseTableName());
                configParam.setBackupTableName(glBackupCleanParam.getHistTableName());
                Date retainDate = backupCleanService.getRetainDate(runDate, glBackupCleanParam.getRetainTimeLimit());
                ConcurrentHashMap params = new ConcurrentHashMap();
                params.put("cleanSqlId", glBackupCleanParam.getCleanSqlId());
                // Both dates go into the map as strings from BusiUtil.convertDate2Str.
                params.put("retainDate", BusiUtil.convertDate2Str(retainDate));
                params.put("runDate", BusiUtil.convertDate2Str(runDate));
                configParam.setParamMap(params);
                configParam.setEntity(glBackupCleanParam.getClassName());
                configParam.setSegmentSql(NAME_SPACE_SEGMENT + glBackupCleanParam.getCleanSegmentId());
                configParamList.add(configParam);
                // The cleaning status is set here, before any segment of this table has been
                // cleaned.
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
        // The statement id is looked up under the cleanSqlId key that getConfigParam puts in each
        // table's parameter map.
        String cleanSqlId = MapUtils.getString(chunks, "cleanSqlId");
        Map<String, Object> params = new HashMap<String, Object>();
        params.putAll(chunks);
        // Because tempVars are copied last, they override chunk values that share a key.
        params.putAll(tempVars);
        //执行清理语句
        backupCleanService.excuteClean(cleanSqlId, params);
    }
}
