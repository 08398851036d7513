package com.dalnovex.accounting.engine.dao.impl;

import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlAcct数据处理类
 */
@Repository
public class GlAcctDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAcct";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 设置账户的手工记账、透支许可：按机构和科目(branch、glCode)或按账号(acctNo)
     */
    public int updateAcctManual(Map<String, Object> param) {
        return update("updateAcctManual", param);
    }
}
