// Stand-in for the maker's database-sharding router. This program has one database, so it is one node
// (NODE) in one data center, each logical table its own single physical table; a hint binds the
// current thread to the node and table its SQL runs on, until close().
package com.dalnovex.comet.dbsharding.api;

import java.util.Collections;
import java.util.List;

public class HintManager {

    public static final String NODE = "0";

    private static final ThreadLocal<String[]> HINT = new ThreadLocal<>();

    private final String dataCenter;

    public HintManager(String dataCenter) {
        this.dataCenter = dataCenter;
    }

    public void getInstance(String nodeId, String tableId) {
        HINT.set(new String[] {nodeId, tableId});
    }

    public void close() {
        HINT.remove();
    }

    public String getDataCenter(String nodeId) {
        return dataCenter;
    }

    public List<String> getNodeList(String tableType, String tableName) {
        return Collections.singletonList(NODE);
    }

    public List<String> getTableId(String nodeId, String tableName, String dbType) {
        return Collections.singletonList(tableName);
    }
}
