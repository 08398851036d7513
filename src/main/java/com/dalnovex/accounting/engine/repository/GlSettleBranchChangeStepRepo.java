/*
 * Reads the settlement branch changes still flagged N and writes one change back. Both work on the
 * GlSettleBranchChange namespace that the due-step repository also uses.
 */
package com.dalnovex.accounting.engine.repository;

import com.dalnovex.accounting.dbmodel.GlSettleBranchChange;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 清算机构变更的处理
 */
@Repository
public class GlSettleBranchChangeStepRepo extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSettleBranchChange";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 全部未处理(处理标志N)的清算机构变更
     */
    public List<GlSettleBranchChange> getBranchChangeAll() {
        GlSettleBranchChange example = new GlSettleBranchChange();
        example.setPetFlag("N");
        return selectList(example);
    }

    /**
     * 按机构更新清算机构变更
     */
    public int updateSettleBranchChange(GlSettleBranchChange glSettleBranchChange) {
        // Returns the row count that the base update reports for the given record.
        return update(glSettleBranchChange);
    }
}
