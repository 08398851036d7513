/*
 * Sets up segmented cleanup for tables configured with clean type "02" and segment flag "Y", using
 * GlSystem's lastRunDate as the cutoff. getConfigParam turns each configuration row into a
 * ConfigParam that names the key field, segment size, tables, entity class and segment query, and
 * it marks each table as started. dealData runs a row's clean statement with the merged parameters
 * for one segment.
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

/**
 * 有条件清理STEP
 */
@Service(
        value = "dateBackConditionCleanStep"
)
public class DateBackConditionCleanStep extends AbstractBackupBStep<Object, Object> {

    private static Logger logger = LoggerFactory.getLogger(DateBackConditionCleanStep.class);

    /**
     * This prefix is joined with each row's cleanSegmentId to form the full segment statement id.
     */
    private static final String NAME_SPACE_SEGMENT = "com.dalnovex.accounting.backupClean.dao.SegmentDao.";//nameSpace，固定值

    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private RunDateBackupCleanService runDateBackupCleanService;

    public DateBackConditionCleanStep() {
    }


    /**
     * 组装分段清理的配置参数
     *
     * @return 配置参数列表
     */
    @Override
    public List<ConfigParam> getConfigParam() {

        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        Date runDate = glSystem.getLastRunDate();

        BackRunDateClean queryParam = new BackRunDateClean();
        queryParam.setCleanType("02");
        queryParam.setCleanSegmentFlag("Y");  //分段执行
        List<BackRunDateClean> backRunDateCleanList = runDateBackupCleanService.selectByCondition(queryParam);
        List<ConfigParam> configParamList = new ArrayList<ConfigParam>();
        if (BusiUtil.isNotNull(backRunDateCleanList)) {
            for (BackRunDateClean backRunDateClean : backRunDateCleanList) {

                ConfigParam configParam = new ConfigParam();
                // The segment size is stored as a string, so each row must carry one; calling
                // toString on a missing value throws.
                configParam.setSegmentSize(backRunDateClean.getSegmentSize().toString());
                configParam.setKeyField(backRunDateClean.getFieldName());
                configParam.setCometTableName(backRunDateClean.getBaseTableName());
                configParam.setBackupTableName(backRunDateClean.getBackupTableName());
                ConcurrentHashMap params = new ConcurrentHashMap<String, String>();
                params.put("cleanSqlId", backRunDateClean.getCleanSqlId());
                // retainDate and runDate both carry lastRunDate, formatted by
                // BusiUtil.convertDate2Str.
                params.put("retainDate", BusiUtil.convertDate2Str(runDate));
                params.put("runDate",  BusiUtil.convertDate2Str(runDate));
                configParam.setParamMap(params);
                configParam.setEntity(backRunDateClean.getClassName());
                configParam.setSegmentSql(NAME_SPACE_SEGMENT + backRunDateClean.getCleanSegmentId());
                configParamList.add(configParam);
                // startClean runs while the list is being built, once per configured table and
                // before any segment is cleaned.
                runDateBackupCleanService.startClean(backRunDateClean.getBaseTableName());
            }
        }
        return configParamList;
    }

    @Override
    protected void dealData(Map map, Map<String, Object> map1) {
        //清理数据
        String cleanSqlId = MapUtils.getString(map,"cleanSqlId");
        Map<String, Object> params = new HashMap<String, Object>();
        params.putAll(map);
        // map1 is added last, so on a duplicate key its value replaces the one from map.
        params.putAll(map1);
        runDateBackupCleanService.excuteClean(cleanSqlId, params);
    }

}
