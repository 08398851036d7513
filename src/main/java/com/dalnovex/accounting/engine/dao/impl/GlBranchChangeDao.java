/*
 * Finds branch changes by effective date and processing flag, and sets a change's processing flag
 * by its sequence number.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlBranchChange;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlBranchChange数据处理类
 */
@Repository
public class GlBranchChangeDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlBranchChange";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 生效日期、处理标志的机构变更
     */
    public List<GlBranchChange> selectByPetFlagAndEffectDate(Map<String, Object> param) {
        // Converts the map into an example entity, so only effectDate and petFlag are used and any
        // other key is ignored. A non-Date effectDate or a non-String petFlag throws
        // ClassCastException.
        GlBranchChange example = new GlBranchChange();
        example.setEffectDate((Date) param.get("effectDate"));
        example.setPetFlag((String) param.get("petFlag"));
        return selectList(example);
    }

    /**
     * 按变更序号(amendSeqNo)置处理标志(petFlag)
     */
    public int updateByPrimaryKey(Map<String, Object> param) {
        return update("updateByPrimaryKey", param);
    }
}
