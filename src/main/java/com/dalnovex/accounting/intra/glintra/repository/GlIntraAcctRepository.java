/*
 * Looks up intra accounts by account number on top of the base DAO. The posting and batch services
 * also use its inherited update.
 */
package com.dalnovex.accounting.intra.glintra.repository;

import com.dalnovex.accounting.dbmodel.GlIntraAcct;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import org.springframework.stereotype.Repository;

/**
 * 自营账户数据处理类
 */
@Repository
public class GlIntraAcctRepository extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlIntraAcct";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 按账号查询账户，不存在返回null
     */
    public GlIntraAcct selectByBaseAcctNo(String baseAcctNo) {
        // A sample with only the account number set, handed to the base selectOne.
        GlIntraAcct glIntraAcct = new GlIntraAcct();
        glIntraAcct.setBaseAcctNo(baseAcctNo);
        return selectOne(glIntraAcct);
    }
}
