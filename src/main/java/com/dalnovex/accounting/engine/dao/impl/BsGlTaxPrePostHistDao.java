/*
 * Reads history tax pre-processing records for one GL code over a posting-date range through a
 * named statement.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.BsGlTaxPrePost;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * BsGlTaxPrePostHist数据处理类
 */
@Repository
public class BsGlTaxPrePostHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlTaxPrePostHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 科目在过账日期区间(beginDate至endDate)内未做年终回冲的预处理历史记录
     */
    public List<BsGlTaxPrePost> getAllPreProcessPostHistByGlcode(Map<String, Object> param) {
        // Rows come back typed as BsGlTaxPrePost, so history and current results can be combined
        // in one list.
        return selectList("getAllPreProcessPostHistByGlcode", param);
    }
}
