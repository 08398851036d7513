/*
 * Describes one table for date rollback housekeeping: the base and backup table names, the SQL ids
 * for the backup, delete and clean steps, and a status and date for each step. Lombok generates
 * the accessors and equality.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 日期回退的备份清理参数：回退日的数据从原表备份到备份表、再从原表清理
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BackRunDateClean extends BasePo {

    private static final long serialVersionUID = 1L;

    private String baseTableName;
    private String backupTableName;
    private String className;
    private String fieldName;
    /**
     * Boxed, so it can be null; any code that unboxes it for segment arithmetic must handle that
     * case.
     */
    private Integer segmentSize;
    private String backupType;
    private String backupSegmentFlag;
    private String backupSegmentId;
    private String backupSqlId;
    private String deleteSqlId;
    private String cleanType;
    private String cleanSegmentFlag;
    private String cleanSegmentId;
    private String cleanSqlId;
    /**
     * Backup and clean each keep their own status and date, so one step can be recorded as
     * finished while the other is not.
     */
    private String backupStatus;
    private Date backupDate;
    private String cleanStatus;
    private Date cleanDate;
}
