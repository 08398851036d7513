/*
 * Keeps sharding state in two scopes. The write nodes are shared by the whole process and are
 * loaded by Spring from gl.tdsql.setKeys. The rewrite targets belong to each thread: a node, a
 * hash table name and table-id suffixes, set before the next statement runs. isShardDb reports
 * whether any node is configured, and isNeedRewrite reports whether a node has been set. clearData
 * must run when a thread's work ends; without it, the values stay on pooled threads.
 */
package com.dalnovex.accounting.engine.dbshard;

import com.dalnovex.accounting.engine.dbshard.config.GlPartitionTableEnum;
import com.dalnovex.accounting.engine.dbshard.mybatis.GlTdSqlInterceptor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 分库分片辅助：分库时的写入节点(set)、分区号，以及当前线程下一条语句的改写目标。
 * 程序运行于单个数据库时未配置分片节点(gl.tdsql.setKeys为空)，isShardDb()为false。
 * 改写状态按线程保存，由clearData()清除。
 */
@Component
public class GlDbShardHelper {

    private static final Logger log = LoggerFactory.getLogger(GlDbShardHelper.class);

    /**
     * 分库的写入节点(set)，为空即单库
     */
    private static volatile Set<String> dbWriteKeys = Collections.emptySet();

    /**
     * 下一条语句改写到的节点
     */
    private static final ThreadLocal<String> REWRITE_NODE = new ThreadLocal<>();

    /**
     * 按分片哈希改写时的表名
     */
    private static final ThreadLocal<String> REWRITE_HASH_TABLE = new ThreadLocal<>();

    /**
     * 表名到分区表后缀(表id)
     */
    private static final ThreadLocal<Map<String, String>> TABLE_SUFFIX = ThreadLocal.withInitial(HashMap::new);

    /**
     * 读取分片节点配置，逗号分隔
     */
    @Value("${gl.tdsql.setKeys:}")
    public void setSetKeys(String setKeys) {
        // Example: " a, ,b,a" splits into " a", " ", "b", "a". The blank entry is dropped and the
        // rest are trimmed. The linked set keeps first-seen order and drops the repeat, giving [a,
        // b].
        Set<String> keys = new LinkedHashSet<>();
        // The default empty property yields one blank token, so the set stays empty and isShardDb
        // reports a single database.
        if (setKeys != null) {
            for (String key : setKeys.split(",")) {
                if (!key.trim().isEmpty()) {
                    keys.add(key.trim());
                }
            }
        }
        // The set is filled completely before one volatile write publishes it, so other threads
        // see either the old set or the whole new one. The read-only wrapper stops callers of
        // getAllDbWriteKey from changing it.
        dbWriteKeys = Collections.unmodifiableSet(keys);
        log.info("数据库分片节点:{}", keys.isEmpty() ? "无(单库)" : keys);
    }

    /**
     * 是否分库：配置了分片节点即为分库
     */
    public static boolean isShardDb() {
        return !dbWriteKeys.isEmpty();
    }

    /**
     * 全部分片写入节点
     */
    public static Set<String> getAllDbWriteKey() {
        return dbWriteKeys;
    }

    /**
     * 当前线程下一条语句改写到指定节点
     */
    public static void rewriteForNext(String nodeId) {
        REWRITE_NODE.set(nodeId);
    }

    /**
     * 当前线程下一条语句按分片表哈希改写到指定节点
     */
    public static void rewriteHashForNext(String tableName, String nodeId) {
        REWRITE_HASH_TABLE.set(tableName);
        // isNeedRewrite checks only the node, so the node is what marks the statement for
        // rewriting; the table name only goes along with it.
        REWRITE_NODE.set(nodeId);
    }

    /**
     * 当前线程是否设置了改写目标
     */
    public static boolean isNeedRewrite() {
        return REWRITE_NODE.get() != null;
    }

    /**
     * 登记分区表的表id后缀
     */
    public static void setRewriteTableSuffix(String tableName, String tableId) {
        // Each thread starts with an empty map, so get never returns null; a second call for the
        // same table replaces the earlier id.
        TABLE_SUFFIX.get().put(tableName, tableId);
    }

    /**
     * 分区表在指定日期的分区号(按表的分区日期格式)
     *
     * @param tableEnum 分区表
     * @param date      日期，为null时无分区
     * @return 分区号列表
     */
    public static List<String> getRewritePartitionIds(GlPartitionTableEnum tableEnum, Date date) {
        List<String> ids = new ArrayList<>();
        // A null table or null date gives an empty list, never null.
        if (tableEnum != null && date != null) {
            // A new formatter is made on each call because SimpleDateFormat must not be shared
            // across threads. With yyyyMMdd the id is the eight-digit day.
            ids.add(new SimpleDateFormat(tableEnum.getPartitionPattern()).format(date));
        }
        return ids;
    }

    /**
     * 清除当前线程的全部改写状态
     */
    public static void clearData() {
        // remove is used instead of setting null; the next TABLE_SUFFIX get builds a fresh empty
        // map.
        REWRITE_NODE.remove();
        REWRITE_HASH_TABLE.remove();
        TABLE_SUFFIX.remove();
        // Also drops the set-segment flag, so one call resets all the per-thread routing state.
        GlTdSqlInterceptor.clear();
    }
}
