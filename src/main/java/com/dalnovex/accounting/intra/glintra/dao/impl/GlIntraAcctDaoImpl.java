/*
 * Data access for intra accounts on top of the base DAO, whose statement lookup uses the namespace
 * returned here. It adds key, sample and branch queries.
 */
package com.dalnovex.accounting.intra.glintra.dao.impl;

import com.dalnovex.accounting.dbmodel.GlIntraAcct;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;
import com.dalnovex.accounting.intra.glintra.dao.IGlIntraAcctDao;

import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 自营账户数据处理类
 */
@Repository
public class GlIntraAcctDaoImpl extends BaseDaoSupportAc implements IGlIntraAcctDao {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlIntraAcct";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    @Override
    public GlIntraAcct selectUnAccrAcctByPrimaryKey(Long internalKey) {
        // A sample with only the internal key set, handed to the base primary-key select.
        GlIntraAcct glIntraAcct = new GlIntraAcct();
        glIntraAcct.setInternalKey(internalKey);
        return selectByPrimaryKey(glIntraAcct);
    }

    /**
     * 按样例的非空字段查询账户，空样例为全部
     */
    public List<GlIntraAcct> selectAll(GlIntraAcct condition) {
        return selectList(condition);
    }

    @Override
    public List<GlIntraAcct> selectByBranch(HashMap<String, Object> param) {
        return selectList("selectByBranch", param);
    }

    @Override
    public List<GlIntraAcct> selectByBranchs(HashMap<String, Object> param) {
        // Runs the same selectByBranch statement as selectByBranch, with the caller's parameters.
        return selectList("selectByBranch", param);
    }
}
