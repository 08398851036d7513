/*
 * Contract for run-date rollback housekeeping. Implementations validate the parameter rows, mark
 * each table's backup and clean as started and finished, and run mapper statements by id. They
 * also resolve date partitions and check at the end that the configured tables completed for the
 * run date.
 */
package com.dalnovex.accounting.runDatebackupClean.api;

import com.dalnovex.accounting.dbmodel.BackRunDateClean;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 日期回退的备份清理：回退日的数据先备份到备份表(先删备份表中该日数据)，再从原表清理；参数表back_run_date_clean，
 * 语句为备份清理语句(BackupCleanDao命名空间)，状态1进行中、2已完成，状态日期为会计日期
 */
public interface RunDateBackupCleanService {

    /**
     * 参数检查：备份的表须有备份表、删除语句与备份语句，清理的表须有清理语句，分段的须有分段语句
     */
    void runDateBackupCleanCheck();

    /**
     * 需备份的表当日均已备份完成，否则抛出BACKUPCLEAN0002
     */
    void backupEndCheck();

    /**
     * 需清理的表当日均已清理完成，否则抛出BACKUPCLEAN0003
     */
    void cleanEndCheck();

    /**
     * The start and end pairs record a status and the current run date on the named table's
     * parameter row; backupEndCheck and cleanEndCheck read those marks.
     */
    void startBackup(String tableName);

    void endBackup(String tableName);

    void startClean(String tableName);

    void endClean(String tableName);

    /**
     * 先执行删除语句(可为空)，再执行备份语句
     *
     * @return 备份行数
     */
    int excuteBackup(String deleteSqlId, String backupSqlId, Map<String, Object> params);

    /**
     * 分段备份：参数须带表名、备份表名、分段键及分段起止
     */
    int excuteBackupSpec(String deleteSqlId, String backupSqlId, Map<String, Object> params);

    int excuteClean(String sqlId, Map<String, Object> params);

    /**
     * 日期的分区名(分区名格式中*DATE*为日期yyyyMMdd)
     */
    List<String> getPartitionList(Date date, String partitionFormat);

    /**
     * 表中日期的分区(表有该分区时)
     */
    List<String> getPartitionList(String tableName, Date date);

    /**
     * Rows come back sorted by base table name.
     */
    List<BackRunDateClean> selectByCondition(BackRunDateClean condition);
}
