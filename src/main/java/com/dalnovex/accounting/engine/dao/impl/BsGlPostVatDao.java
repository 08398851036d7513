package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.BsGlPostVat;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * BsGlPostVat数据处理类
 */
@Repository
public class BsGlPostVatDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlPostVat";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 保存拆分后送核心记账的分录
     */
    public int saveBsGlPostVat(List<BsGlPostVat> bsGlPostVats) {
        return insertAddBatch(bsGlPostVats);
    }
}
