/*
 * Repository that looks up an internal account's monitoring parameters by account number through a
 * primary-key read.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlIntraAcctPara;

import org.springframework.stereotype.Repository;

/**
 * GlIntraAcctPara数据处理类
 */
@Repository
public class GlIntraAcctParaDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlIntraAcctPara";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 按账号查询监控参数
     *
     * @param baseAcctNo 账号
     * @return 参数，不存在返回null
     */
    public GlIntraAcctPara selectBaseAcctNo(String baseAcctNo) {
        // Only baseAcctNo is set, so the account number alone serves as the primary key.
        GlIntraAcctPara para = new GlIntraAcctPara();
        para.setBaseAcctNo(baseAcctNo);
        return selectByPrimaryKey(para);
    }
}
