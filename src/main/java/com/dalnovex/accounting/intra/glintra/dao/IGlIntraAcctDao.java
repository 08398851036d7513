package com.dalnovex.accounting.intra.glintra.dao;

import com.dalnovex.accounting.dbmodel.GlIntraAcct;

import java.util.HashMap;
import java.util.List;

/**
 * 自营账户数据访问
 */
public interface IGlIntraAcctDao {

    /**
     * 按内部键查询账户，不存在返回null
     */
    GlIntraAcct selectUnAccrAcctByPrimaryKey(Long internalKey);

    /**
     * 机构(branch)的自营账户
     */
    List<GlIntraAcct> selectByBranch(HashMap<String, Object> param);

    /**
     * 机构(branch)的自营账户，用于机构撤并
     */
    List<GlIntraAcct> selectByBranchs(HashMap<String, Object> param);
}
