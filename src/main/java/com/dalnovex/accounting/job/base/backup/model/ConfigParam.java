/*
 * Mutable holder for backup configuration. Lombok generates its accessors, equals, hashCode and
 * toString. BackupPartitionParam.buildBackupPartitionParam copies each field into a partition
 * parameter.
 */
package com.dalnovex.accounting.job.base.backup.model;

import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@ToString
public class ConfigParam {
    /**
     * 分段大小
     */
    private String segmentSize;
    /**
     * Passed on unchanged as PartitionParam's key field.
     */
    private String keyField;
    private String cometTableName;
    /**
     * 解析工程名
     */
    private String entity;
    /**
     * 备份表
     */
    private String backupTableName;
    /**
     * 分区名称
     */
    private String partitionName;
    /**
     * 分区表的数据分段执行SQL
     */
    private String segmentSql;
    /**
     * 参数集合
     */
    private ConcurrentHashMap paramMap;
    /**
     * The argument order differs from the field order: entity comes before segmentSql,
     * backupTableName and partitionName, so callers must follow this signature.
     */
    public ConfigParam(String segmentSize, String keyField, String cometTableName, String entity, String segmentSql, String backupTableName, String partitionName, ConcurrentHashMap paramMap) {
        this.segmentSize = segmentSize;
        this.keyField = keyField;
        this.cometTableName = cometTableName;
        this.entity = entity;
        this.segmentSql = segmentSql;
        this.backupTableName = backupTableName;
        this.partitionName = partitionName;
        this.paramMap = paramMap;
    }
}
