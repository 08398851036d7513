/*
 * Runs rollback backup and clean over the back_run_date_clean parameter rows, keeping each table's
 * progress on its own row. updateStatus writes status 1 or 2 together with the current run date,
 * and endCheck compares those marks with the run date from GlSystemDao. Deletes and partition
 * names go through BackupCleanDao, while the backup and clean statements run through
 * BackupCleanService. selectByCondition is the read path used by every check and always sorts by
 * base table name.
 */
package com.dalnovex.accounting.runDatebackupClean.service;

import com.dalnovex.accounting.backupClean.api.BackupCleanService;
import com.dalnovex.accounting.backupClean.dao.BackupCleanDao;
import com.dalnovex.accounting.dbmodel.BackRunDateClean;
import com.dalnovex.accounting.engine.dao.impl.BackRunDateCleanDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.runDatebackupClean.api.RunDateBackupCleanService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 日期回退的备份清理
 */
@Service
public class RunDateBackupCleanServiceImpl implements RunDateBackupCleanService {

    /**
     * Values written to the status columns; endCheck tests only for the running value.
     */
    private static final String STATUS_RUNNING = "1";
    private static final String STATUS_DONE = "2";
    /**
     * Parameters that a segmented backup must supply, checked in this order.
     */
    private static final String[] SEGMENT_KEYS = {"cometTableName", "backupTableName", "cometKeyField", "cometStart", "cometEnd"};

    @Resource
    private BackRunDateCleanDao backRunDateCleanDao;
    @Resource
    private BackupCleanDao backupCleanDao;
    @Resource
    private BackupCleanService backupCleanService;
    @Resource
    private GlSystemDao glSystemDao;

    /**
     * Partition name pattern with a *DATE* placeholder, used by the table-based getPartitionList.
     */
    @Value("${gl.tdsql.partitionFormat}")
    private String partitionFormat;

    @Override
    public void runDateBackupCleanCheck() {
        // Checks every parameter row and stops at the first missing column, reporting the table
        // and column under BACKUPCLEAN0001; rows with neither type set pass.
        for (BackRunDateClean param : selectByCondition(new BackRunDateClean())) {
            if (BusiUtil.isNotNull(param.getBackupType())) {
                require(param, "backup_table_name", param.getBackupTableName());
                require(param, "delete_sql_id", param.getDeleteSqlId());
                require(param, "backup_sql_id", param.getBackupSqlId());
                if (BusiUtil.isEqualY(param.getBackupSegmentFlag())) {
                    require(param, "backup_segment_id", param.getBackupSegmentId());
                }
            }
            if (BusiUtil.isNotNull(param.getCleanType())) {
                require(param, "clean_sql_id", param.getCleanSqlId());
                if (BusiUtil.isEqualY(param.getCleanSegmentFlag())) {
                    require(param, "clean_segment_id", param.getCleanSegmentId());
                }
            }
        }
    }

    @Override
    public void backupEndCheck() {
        endCheck(true, "BACKUPCLEAN0002");
    }

    @Override
    public void cleanEndCheck() {
        endCheck(false, "BACKUPCLEAN0003");
    }

    @Override
    public void startBackup(String tableName) {
        updateStatus(tableName, true, STATUS_RUNNING);
    }

    @Override
    public void endBackup(String tableName) {
        updateStatus(tableName, true, STATUS_DONE);
    }

    @Override
    public void startClean(String tableName) {
        updateStatus(tableName, false, STATUS_RUNNING);
    }

    @Override
    public void endClean(String tableName) {
        updateStatus(tableName, false, STATUS_DONE);
    }

    @Override
    public int excuteBackup(String deleteSqlId, String backupSqlId, Map<String, Object> params) {
        // The delete step is skipped when either id is empty; the backup statement then runs in
        // every case, and its count is returned.
        if (BusiUtil.isNotNull(backupSqlId) && BusiUtil.isNotNull(deleteSqlId)) {
            backupCleanDao.delete(deleteSqlId, params);
        }
        return backupCleanService.excuteBackup(backupSqlId, params);
    }

    @Override
    public int excuteBackupSpec(String deleteSqlId, String backupSqlId, Map<String, Object> params) {
        // Each segment key must be present as BusiUtil.isNull judges it. The first missing key is
        // named in BACKUPCLEAN0006 together with the backup statement id, and no statement runs.
        for (String key : SEGMENT_KEYS) {
            if (BusiUtil.isNull(params.get(key))) {
                throw Exceptions.createException("BACKUPCLEAN0006", backupSqlId, key);
            }
        }
        return excuteBackup(deleteSqlId, backupSqlId, params);
    }

    @Override
    public int excuteClean(String sqlId, Map<String, Object> params) {
        return backupCleanService.excuteClean(sqlId, params);
    }

    @Override
    public List<String> getPartitionList(Date date, String partitionFormat) {
        // The parameter shadows the injected pattern. For a pattern p_*DATE*, each *DATE* is
        // replaced by the date string, giving one name: p_ followed by the formatted date.
        return Collections.singletonList(partitionFormat.replace("*DATE*", BusiUtil.convertDate2Str(date)));
    }

    @Override
    public List<String> getPartitionList(String tableName, Date date) {
        // Uses the configured pattern, then keeps only the names the table actually has. Names are
        // compared without regard to case and returned as the database spells them, and the list
        // is empty when the table has no such partition.
        String partition = getPartitionList(date, partitionFormat).get(0);
        List<String> partitions = new ArrayList<>();
        for (String name : backupCleanDao.selectPartitionNames(tableName)) {
            if (name.equalsIgnoreCase(partition)) {
                partitions.add(name);
            }
        }
        return partitions;
    }

    @Override
    public List<BackRunDateClean> selectByCondition(BackRunDateClean condition) {
        List<BackRunDateClean> params = backRunDateCleanDao.selectList(condition);
        // Sorts the DAO's list in place; a null base table name makes Comparator.comparing throw
        // NullPointerException.
        params.sort(Comparator.comparing(BackRunDateClean::getBaseTableName));
        return params;
    }

    private void endCheck(boolean backup, String errorCode) {
        Date runDate = glSystemDao.getDate().getRunDate();
        List<String> unfinished = new ArrayList<>();
        for (BackRunDateClean param : selectByCondition(new BackRunDateClean())) {
            // The flag picks the backup or clean columns so that one loop serves both checks; rows
            // without the matching type are skipped.
            String type = backup ? param.getBackupType() : param.getCleanType();
            String status = backup ? param.getBackupStatus() : param.getCleanStatus();
            Date date = backup ? param.getBackupDate() : param.getCleanDate();
            if (BusiUtil.isNull(type)) {
                continue;
            }
            // && binds tighter than ||, so a row is unfinished when its date is not the run date,
            // or when it is still running without segment flag Y. Example: a row dated on the run
            // date with status 1 and flag Y falls to the else branch and is set to 2. The same row
            // with flag N is listed as unfinished, and a row dated earlier is listed whatever its
            // status.
            if (!BusiUtil.isEquals(date, runDate) || STATUS_RUNNING.equals(status)
                    && !BusiUtil.isEqualY(backup ? param.getBackupSegmentFlag() : param.getCleanSegmentFlag())) {
                unfinished.add(param.getBaseTableName());
            } else if (STATUS_RUNNING.equals(status)) {
                updateStatus(param.getBaseTableName(), backup, STATUS_DONE);
            }
        }
        if (!unfinished.isEmpty()) {
            // All unfinished tables are joined with commas into a single error.
            throw Exceptions.createException(errorCode, String.join(",", unfinished));
        }
    }

    /**
     * Identifies the row by base table name and fills only the backup or the clean pair, stamped
     * with the run date at call time, which is the value endCheck later compares.
     */
    private void updateStatus(String tableName, boolean backup, String status) {
        BackRunDateClean update = new BackRunDateClean();
        update.setBaseTableName(tableName);
        Date runDate = glSystemDao.getDate().getRunDate();
        if (backup) {
            update.setBackupStatus(status);
            update.setBackupDate(runDate);
        } else {
            update.setCleanStatus(status);
            update.setCleanDate(runDate);
        }
        backRunDateCleanDao.update(update);
    }

    private static void require(BackRunDateClean param, String column, String value) {
        if (BusiUtil.isNull(value)) {
            throw Exceptions.createException("BACKUPCLEAN0001", param.getBaseTableName(), column);
        }
    }
}
