/*
 * Queries the general-ledger account table through the inherited example-based selects under the
 * GlAcct mapping namespace.
 */
package com.dalnovex.accounting.ledger.repository;

import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 总账账户(gl_acct)查询
 */
@Repository
public class GlAcctRepository extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlAcct";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 科目下的全部账户
     */
    public List<GlAcct> getGlAcctAllByCode(String glCode) {
        // Only the subject code is set on the example, so the result is not narrowed by branch or
        // currency.
        GlAcct glAcct = new GlAcct();
        glAcct.setGlCode(glCode);
        return selectList(glAcct);
    }
}
