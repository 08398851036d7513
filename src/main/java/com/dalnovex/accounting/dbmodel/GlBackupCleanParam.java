/*
 * One row per base table drives both backup and cleanup. The two halves mirror each other, each
 * with a type, a segment flag and id, an SQL id, a status and a run date. fieldName and
 * segmentSize are shared by both halves. Lombok equality covers every field.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 备份清理参数：每张表的备份、清理方式，执行语句，保留期限、频率及本次运行状态
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBackupCleanParam extends BasePo {

    private static final long serialVersionUID = 1L;

    /**
     * 原表名(主键)
     */
    private String baseTableName;
    /**
     * 历史(备份)表名
     */
    private String histTableName;
    /**
     * 原表实体类全名
     */
    private String className;
    /**
     * 分段字段
     */
    private String fieldName;
    /**
     * 分段大小
     */
    private Integer segmentSize;
    /**
     * 执行频率：[n]D日、W周、M月、Q季、H半年、Y年
     */
    private String frequency;
    /**
     * 保留期限：n[D/W/M/Q/H/Y]，只写数字为天数
     */
    private String retainTimeLimit;
    /**
     * 下次执行日期
     */
    private Date nextDate;
    /**
     * 备份方式：01分区，02按条件，04多机构按条件
     */
    private String backupType;
    /**
     * backupSegmentFlag and backupSegmentId govern segmenting for the backup half only.
     */
    private String backupSegmentFlag;
    private String backupSegmentId;
    /**
     * backupSqlId is a String identifier kept separately from cleanSqlId.
     */
    private String backupSqlId;
    /**
     * 清理方式：01分区，02按条件，04多机构按条件
     */
    private String cleanType;
    /**
     * Cleanup keeps its own segment flag, segment id and SQL id, so its settings are independent
     * of backup's.
     */
    private String cleanSegmentFlag;
    private String cleanSegmentId;
    private String cleanSqlId;
    /**
     * 备份状态：1备份中，2备份完成
     */
    private String backupStatus;
    /**
     * 最近一次备份的运行日
     */
    private Date backupDate;
    /**
     * 清理状态：1清理中，2清理完成
     */
    private String cleanStatus;
    /**
     * 最近一次清理的运行日
     */
    private Date cleanDate;
}
