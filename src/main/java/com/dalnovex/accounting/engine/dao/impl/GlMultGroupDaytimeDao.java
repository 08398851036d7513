/*
 * Spring repository bound to the GlMultGroupDaytime namespace; its one method passes a
 * caller-built map unchanged to the deleteMultGroupDaytime statement and returns the int the
 * inherited delete gives back.
 */
package com.dalnovex.accounting.engine.dao.impl;

import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlMultGroupDaytime数据处理类
 */
@Repository
public class GlMultGroupDaytimeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMultGroupDaytime";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除会计日期(runDate)前的日间分组汇总
     */
    public int deleteMultGroupDaytime(Map<String, Object> param) {
        return delete("deleteMultGroupDaytime", param);
    }
}
