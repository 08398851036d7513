/*
 * Points the inherited BaseDaoSupportAc operations, including the deleteAddBatch that
 * IBsGlTaxPostDao requires, at the BsGlTaxPost statement namespace returned by getNameSpace.
 */
package com.dalnovex.accounting.vat.dao.impl;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;
import com.dalnovex.accounting.vat.dao.IBsGlTaxPostDao;

import org.springframework.stereotype.Repository;

/**
 * BsGlTaxPost数据处理类
 */
@Repository
public class BsGlTaxPostDao extends BaseDaoSupportAc implements IBsGlTaxPostDao {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsGlTaxPost";

    protected String getNameSpace() {
        return NAMESPACE;
    }
}
