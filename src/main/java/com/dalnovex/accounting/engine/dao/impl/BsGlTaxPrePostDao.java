/*
 * Reads tax pre-processing records for one GL code over a posting-date range through a named
 * statement.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * BsGlTaxPrePost数据处理类
 */
@Repository
public class BsGlTaxPrePostDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlTaxPrePost";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 科目在过账日期区间(beginDate至endDate)内未做年终回冲的预处理记录
     */
    public List<BsGlTaxPrePost> getAllPreProcessPostByGlcode(Map<String, Object> param) {
        // The caller's map is passed through, with the GL code, beginDate and endDate.
        return selectList("getAllPreProcessPostByGlcode", param);
    }
}
