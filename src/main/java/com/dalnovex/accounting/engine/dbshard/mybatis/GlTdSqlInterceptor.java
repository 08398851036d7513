/*
 * A per-thread flag saying whether segmented statements run set by set. setSegmentBySet writes it,
 * isSegmentBySet reads it, and clear removes it.
 */
package com.dalnovex.accounting.engine.dbshard.mybatis;

/**
 * TDSQL语句改写的线程上下文：按分片(set)分段时，分段语句按分片键改写路由。
 * 单库运行时只记录标志，由GlDbShardHelper.clearData()清除。
 */
public final class GlTdSqlInterceptor {

    private static final ThreadLocal<Boolean> SEGMENT_BY_SET = new ThreadLocal<>();

    private GlTdSqlInterceptor() {
    }

    /**
     * 设置当前线程的分段语句是否按分片(set)方式执行
     */
    public static void setSegmentBySet(boolean segmentBySet) {
        SEGMENT_BY_SET.set(segmentBySet);
    }

    /**
     * 当前线程的分段语句是否按分片(set)方式执行
     */
    public static boolean isSegmentBySet() {
        // A flag that was never set reads as false, so a thread that skipped the setter is treated
        // as not segmented by set.
        return Boolean.TRUE.equals(SEGMENT_BY_SET.get());
    }

    /**
     * 清除当前线程的标志
     */
    public static void clear() {
        SEGMENT_BY_SET.remove();
    }
}
