// Stand-in for the maker's batch engine: where an entity's table lies: its type and its name (GlFmBranch is gl_fm_branch).
package com.dalnovex.comet.batch.util;

public final class HintUtil {

    /** Every table of this single database is an ordinary, unsharded one. */
    public static final String TABLE_TYPE_SINGLE = "single";

    private HintUtil() {
    }

    public static String getTableTypeByClass(Class<?> type) {
        return TABLE_TYPE_SINGLE;
    }

    public static String getTableNameByClass(Class<?> type) {
        return type.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }
}
