/*
 * Loads one product-attribute definition by putting the product type and attribute key on an empty
 * GlProdDefine and passing it to the inherited primary-key select, so each call asks for a single
 * row by that pair.
 */
package com.dalnovex.accounting.intra.glprod.service;

import com.dalnovex.accounting.dbmodel.GlProdDefine;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;
import com.dalnovex.accounting.intra.glprod.dao.IProdDefineDao;

import org.springframework.stereotype.Repository;

/**
 * GlProdDefine数据处理类
 */
@Repository
public class ProdDefineDaoImpl extends BaseDaoSupportAc implements IProdDefineDao {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlProdDefine";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    @Override
    public GlProdDefine getProdDefine(String attrKey, String prodType) {
        // Only the two key fields are filled in, and the select's result is returned unchanged, so
        // the interface's null means no definition exists for this pair.
        GlProdDefine glProdDefine = new GlProdDefine();
        glProdDefine.setProdType(prodType);
        glProdDefine.setAttrKey(attrKey);
        return selectByPrimaryKey(glProdDefine);
    }
}
