/*
 * Clears tax-separation pre-processing records per accounting date for a list of source systems.
 */
package com.dalnovex.accounting.engine.dao.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * BsGlTaxPrePost(价税分离预处理记录，来源系统并账后登记)数据处理类
 */
@Repository
public class BsGlPostPreDao extends BaseDaoSupportAc {
    /**
     * Same namespace as BsGlTaxPrePostDao, so both DAOs run statements from one mapper file.
     */
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlTaxPrePost";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除会计日期所列来源系统的记录
     */
    public int deleteByDate(Date runDate, List<String> systemList) {
        // Keys runDate and systemList, and the list is passed through unchanged.
        Map<String, Object> param = new HashMap<>();
        param.put("runDate", runDate);
        param.put("systemList", systemList);
        return delete("deleteByDate", param);
    }
}
