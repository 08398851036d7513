/*
 * Runs backup and clean statements whose ids come from the parameter table, and provides one fixed
 * query that lists a table's existing partitions.
 */
package com.dalnovex.accounting.backupClean.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 备份清理语句：备份(复制到历史表)、清理(删除或截断分区)语句由参数表按语句id指定
 */
@Repository
public class BackupCleanDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.backupClean.dao.BackupCleanDao";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 查询表在当前库中已有的分区名
     *
     * @param tableName 表名
     * @return 分区名，按分区顺序；非分区表为空
     */
    public List<String> selectPartitionNames(String tableName) {
        // The service compares these names against generated partition names without regard to
        // case.
        return selectList("selectPartitionNames", tableName);
    }
}
