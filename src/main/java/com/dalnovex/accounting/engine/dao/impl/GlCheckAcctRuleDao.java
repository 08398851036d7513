/*
 * Repository that loads check-account rules for a list of check numbers and a switch flag, ordered
 * by check number.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlCheckAcctRule;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlCheckAcctRule数据处理类
 */
@Repository
public class GlCheckAcctRuleDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlCheckAcctRule";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 核对编号在列表(checkNoList)中且开关为switchYn的规则，按核对编号
     */
    public List<GlCheckAcctRule> selectByCheckNo(Map<String, Object> param) {
        // The caller builds the map itself, so it must supply the checkNoList and switchYn keys
        // that the selectByCheckNo statement reads.
        return selectList("selectByCheckNo", param);
    }
}
