/*
 * Looks up a company by primary key and returns only its CNY business unit.
 */
package com.dalnovex.accounting.param.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import com.dalnovex.accounting.dbmodel.GlCompany;

import org.springframework.stereotype.Repository;

/**
 * GlCompany数据处理类
 */
@Repository
public class GlCompanyDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlCompany";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 法人的本币业务单元，法人不存在返回null
     */
    public String selectCnyBusinessUnit(String company) {
        GlCompany glCompany = new GlCompany();
        glCompany.setCompany(company);
        // The key object carries only the company code.
        GlCompany found = selectByPrimaryKey(glCompany);
        // A missing company and a company with no CNY business unit both give null.
        return found == null ? null : found.getCnyBusinessUnit();
    }
}
