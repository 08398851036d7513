/*
 * Carries partition settings for a backup step by extending PartitionParam with the entity, table
 * names, segment SQL and a parameter map. buildBackupPartitionParam fills one from a ConfigParam,
 * parsing the segment size to an Integer.
 */
package com.dalnovex.accounting.job.base.backup.model;

import com.dalnovex.comet.batch.model.PartitionParam;

import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class BackupPartitionParam extends PartitionParam {
    /**
     * 解析工程名
     */
    private String entity;

    /**
     * 表名-备份表名
     */
    private String cometTableName;

    /**
     * 备份表名
     */
    private String backupTableName;
    /**
     * 要备份的表名
     */
    private String partitionName;
    /**
     * 数据分片执行SQL
     */
    private String segmentSql;
    /**
     * 参数表
     */
    private ConcurrentHashMap  paramMap;

    /**
     * Sets only the PartitionParam fields, so every backup-specific field stays null.
     */
    public BackupPartitionParam(Integer segmentSize, String keyField, String tableName) {
        super(segmentSize,keyField,tableName);
    }
    public BackupPartitionParam(Integer segmentSize, String keyField, String tableName,String writeChunkField) {
        super(segmentSize,keyField,tableName,writeChunkField);
    }
    /**
     * Passes null for the table name and chunk field to the four-argument superclass constructor.
     */
    public static BackupPartitionParam buildBackupPartitionParam(ConfigParam configParam){
        return buildBackupPartitionParam(configParam,null,null);
    }
    /**
     * 构建BackupPartitionParam
     * @param configParam 配置参数
     * @param tableName 分区表名称
     * @param writeChunkField 分区表分片字段
     * @return 备份分区参数
     */
    public static BackupPartitionParam buildBackupPartitionParam(ConfigParam configParam,String tableName,String writeChunkField){
       // Integer.parseInt throws NumberFormatException when segmentSize is null or not numeric;
       // for example "500" becomes 500.
       BackupPartitionParam backupPartitionParam = new BackupPartitionParam(
                Integer.parseInt(configParam.getSegmentSize()),
                configParam.getKeyField(),
                tableName,
                writeChunkField
        );
        backupPartitionParam.setEntity(configParam.getEntity());
        backupPartitionParam.setCometTableName(configParam.getCometTableName());
        backupPartitionParam.setBackupTableName(configParam.getBackupTableName());
        backupPartitionParam.setPartitionName(configParam.getPartitionName());
        backupPartitionParam.setSegmentSql(configParam.getSegmentSql());
        // The setter stores the same map reference, so this object and the ConfigParam share one
        // map and changes through either are seen by both.
        backupPartitionParam.setParamMap(configParam.getParamMap());
        return backupPartitionParam;
    }

    /**
     * Uses PartitionParam's no-argument constructor, so segment size, key field and table name are
     * not set by this constructor.
     */
    public BackupPartitionParam(String entity, String cometTableName, String backupTableName, String partitionName,String segmentSql, ConcurrentHashMap paramMap) {
        this.entity = entity;
        this.cometTableName = cometTableName;
        this.backupTableName = backupTableName;
        this.partitionName = partitionName;
        this.segmentSql = segmentSql;
        this.paramMap = paramMap;
    }
}
