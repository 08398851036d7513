package com.dalnovex.accounting.backupClean.api;

import com.dalnovex.accounting.dbmodel.GlBackupCleanParam;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 备份清理服务：按备份清理参数表(gl_backup_clean_param)备份、清理数据并登记状态
 */
public interface BackupCleanService {

    /**
     * 检查全部备份清理参数的配置
     */
    void backupCleanParamCheck();

    /**
     * 检查本运行日到期表的备份均已完成，未完成时报错
     */
    void backupEndCheck();

    /**
     * 检查本运行日到期表的清理均已完成，未完成时报错
     */
    void cleanEndCheck();

    /**
     * 到期表的下次执行日期按频率推后
     */
    void updateNextDate();

    /**
     * 登记表为备份中
     */
    void startBackup(String tableName);

    /**
     * 登记表为备份完成
     */
    void endBackup(String tableName);

    /**
     * 登记表为清理中
     */
    void startClean(String tableName);

    /**
     * 登记表为清理完成
     */
    void endClean(String tableName);

    /**
     * 保留日期：日期减去保留期限
     *
     * @param date            基准日期
     * @param retainTimeLimit 保留期限，n[D/W/M/Q/H/Y]，只写数字为天数
     * @return 保留日期
     */
    Date getRetainDate(Date date, String retainTimeLimit);

    /**
     * 执行备份语句
     *
     * @param sqlId  备份语句id
     * @param params 语句参数
     * @return 备份行数
     */
    int excuteBackup(String sqlId, Map<String, Object> params);

    /**
     * 执行一个分段的备份语句，分段范围与表名须齐全
     *
     * @param sqlId  备份语句id
     * @param params 语句参数
     * @return 备份行数
     */
    int excuteBackupSpec(String sqlId, Map<String, Object> params);

    /**
     * 执行清理语句
     *
     * @param sqlId  清理语句id
     * @param params 语句参数
     * @return 清理行数
     */
    int excuteClean(String sqlId, Map<String, Object> params);

    /**
     * 按样例的非空字段查询备份清理参数
     */
    List<GlBackupCleanParam> selectByCondition(GlBackupCleanParam condition);

    /**
     * 检查备份所需参数
     */
    void paramCheckSelfForBackUp(GlBackupCleanParam param);

    /**
     * 检查清理所需参数
     */
    void paramCheckSelfForClean(GlBackupCleanParam param);

    /**
     * 表在保留日期所在频率周期内已存在的分区
     *
     * @param tableName  表名
     * @param retainDate 保留日期
     * @return 分区名
     */
    List<String> getPartitionList(String tableName, Date retainDate);

    /**
     * 保留日期所在频率周期内各日的分区名
     *
     * @param retainDate      保留日期(周期最后一天)
     * @param frequency       频率
     * @param partitionFormat 分区名格式，*DATE*替换为yyyyMMdd
     * @return 分区名，按日期升序
     */
    List<String> getPartitionList(Date retainDate, String frequency, String partitionFormat);
}
