package com.dalnovex.accounting.intra.glintra.dao;

import com.dalnovex.accounting.dbmodel.GlIntraAcct;

/**
 * 自营账户数据访问
 */
public interface IGlIntraAcctDao {

    /**
     * 按内部键查询账户，不存在返回null
     */
    GlIntraAcct selectUnAccrAcctByPrimaryKey(Long internalKey);
}
