/*
 * Reads every source-system mapping row and returns them as a map from source system id to mapped
 * system id, built fresh on each call.
 */
package com.dalnovex.accounting.acct.repository;

import com.dalnovex.accounting.dbmodel.GlMapSystem;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 来源系统映射数据处理类
 */
@Repository
public class MapSystemRepo extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMapSystem";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * @return 来源系统到映射系统
     */
    public Map<String, String> mapSystems() {
        // The query object is a new GlMapSystem with no fields set.
        List<GlMapSystem> mappings = selectList(new GlMapSystem());
        Map<String, String> mapSystems = new HashMap<>();
        for (GlMapSystem mapping : mappings) {
            // If two rows share a system id, the later row overwrites the earlier one, so the map
            // holds one mapped id per source system.
            mapSystems.put(mapping.getSystemId(), mapping.getMapSystemId());
        }
        return mapSystems;
    }
}
