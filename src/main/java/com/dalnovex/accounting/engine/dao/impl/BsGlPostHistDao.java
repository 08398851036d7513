package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.BsGlPostHist;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * BsGlPostHist数据处理类
 */
@Repository
public class BsGlPostHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlPostHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 参考号的历史记账明细
     */
    public List<BsGlPostHist> selectBatchGlPostHistByReference(String reference) {
        return selectList("selectBatchGlPostHistByReference", reference);
    }
}
