/*
 * Looks up settlement branch changes by effective date and processing flag through an example
 * query in the GlSettleBranchChange namespace.
 */
package com.dalnovex.accounting.engine.repository;

import com.dalnovex.accounting.dbmodel.GlSettleBranchChange;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 到期的清算机构变更
 */
@Repository
public class GlSettleBranchChangeDueStepRepo extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSettleBranchChange";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 生效日期为tranDate、处理标志为petFlag的清算机构变更
     */
    public List<GlSettleBranchChange> getBranchChange(Date tranDate, String petFlag) {
        GlSettleBranchChange example = new GlSettleBranchChange();
        example.setEffectDate(tranDate);
        example.setPetFlag(petFlag);
        // Only the effective date and processing flag are set on the example, so every other field
        // is left out of the match.
        return selectList(example);
    }
}
