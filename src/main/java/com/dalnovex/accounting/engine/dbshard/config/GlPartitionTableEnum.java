/*
 * Lists the four day-partitioned history tables. Each carries the date pattern that turns a date
 * into its partition id, and getEnum maps a table name back to its entry.
 */
package com.dalnovex.accounting.engine.dbshard.config;

/**
 * 分库分区表：表名及其分区号的日期格式
 */
public enum GlPartitionTableEnum {

    EOD_TRAN_HIST("eod_tran_hist", "yyyyMMdd"),
    INP_TRAN_HIST("inp_tran_hist", "yyyyMMdd"),
    EOD_POST_HIST("eod_post_hist", "yyyyMMdd"),
    INP_POST_HIST("inp_post_hist", "yyyyMMdd");

    private final String tableName;
    private final String partitionPattern;

    GlPartitionTableEnum(String tableName, String partitionPattern) {
        this.tableName = tableName;
        this.partitionPattern = partitionPattern;
    }

    public String getTableName() {
        return tableName;
    }

    public String getPartitionPattern() {
        return partitionPattern;
    }

    /**
     * 按表名(不区分大小写)查找分区表
     *
     * @param tableName 表名
     * @return 分区表，非分区表返回null
     */
    public static GlPartitionTableEnum getEnum(String tableName) {
        if (tableName == null) {
            return null;
        }
        for (GlPartitionTableEnum value : values()) {
            // The argument is trimmed and compared without case, so " Eod_Post_Hist " finds
            // EOD_POST_HIST. A null or unknown name gives null.
            if (value.tableName.equalsIgnoreCase(tableName.trim())) {
                return value;
            }
        }
        return null;
    }
}
