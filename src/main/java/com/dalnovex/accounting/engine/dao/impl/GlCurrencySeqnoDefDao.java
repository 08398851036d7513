/*
 * Repository that fetches the account sequence-number definition for a currency and refuses to
 * return nothing: an unconfigured currency becomes a business exception.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlCurrencySeqnoDef;
import com.dalnovex.accounting.util.Exceptions;

import org.springframework.stereotype.Repository;

/**
 * GlCurrencySeqnoDef数据处理类
 */
@Repository
public class GlCurrencySeqnoDefDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlCurrencySeqnoDef";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 币种的账户序号，未配置抛出SERVICE0026
     */
    public GlCurrencySeqnoDef getGlSeqNoInfo(String ccy) {
        GlCurrencySeqnoDef key = new GlCurrencySeqnoDef();
        key.setCcy(ccy);
        // A primary-key lookup on ccy alone.
        GlCurrencySeqnoDef def = selectByPrimaryKey(key);
        // Missing configuration raises SERVICE0026 with the currency as its argument, so callers
        // never receive null and need no null check.
        if (def == null) {
            throw Exceptions.createException("SERVICE0026", ccy);
        }
        return def;
    }
}
