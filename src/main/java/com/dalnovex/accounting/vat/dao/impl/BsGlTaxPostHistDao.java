/*
 * Points the inherited BaseDaoSupportAc operations, including the insertAddBatch that
 * IBsGlTaxPostHistDao requires, at the BsGlTaxPostHist statement namespace returned by
 * getNameSpace.
 */
package com.dalnovex.accounting.vat.dao.impl;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;
import com.dalnovex.accounting.vat.dao.IBsGlTaxPostHistDao;

import org.springframework.stereotype.Repository;

/**
 * BsGlTaxPostHist数据处理类
 */
@Repository
public class BsGlTaxPostHistDao extends BaseDaoSupportAc implements IBsGlTaxPostHistDao {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlTaxPostHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
