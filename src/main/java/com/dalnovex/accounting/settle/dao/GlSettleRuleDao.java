/*
 * DAO whose inherited select helpers resolve statement ids under the GlSettleRule namespace.
 */
package com.dalnovex.accounting.settle.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlSettleRule数据处理类
 */
@Repository
public class GlSettleRuleDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSettleRule";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构有账户的内部往来清算科目
     */
    public List<String> selectGlSettleRule(String branch) {
        // The branch is passed as the single named parameter branch, and each returned row is one
        // settlement GL code string.
        Map<String, Object> param = new HashMap<>();
        param.put("branch", branch);
        return selectList("selectGlSettleRule", param);
    }
}
