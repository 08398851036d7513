/*
 * Spring repository for GlTaxSubject that checks whether a branch has taxpayer records and
 * rewrites client numbers when branches change, using two named statements.
 */
package com.dalnovex.accounting.engine.dao.impl;

import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlTaxSubject数据处理类
 */
@Repository
public class GlTaxSubjectDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTaxSubject";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 机构是否存在纳税主体税款记录
     */
    public boolean checkTaxSubjectExitsFor(String branch) {
        // The count arrives as a boxed Integer and may be null when the statement yields no row.
        Integer count = selectOne("countByBranch", branch);
        // Null and zero both give false: null gives false, 0 gives false, and 3 gives true.
        return count != null && count > 0;
    }

    /**
     * 纳税主体的客户号由原机构的内部客户号(oldInternalClientNo)改为新机构的(newInternalClientNo)
     */
    public int branchChangeGlTaxSubject(Map<String, Object> param) {
        // The map goes through unchanged to the named update; the return is the row count the
        // inherited update reports.
        return update("branchChangeGlTaxSubject", param);
    }
}
