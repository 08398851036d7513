/*
 * DAO for flat plate parameters. Its one query, with no parameter, returns the currency control
 * branch of each branch as strings.
 */
package com.dalnovex.accounting.foreign.exchange.dao;

import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlFlatPlateParam数据处理类
 */
@Repository
public class GlFlatPlateParamDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlFlatPlateParam";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 二次平盘机构：各机构的币种控制机构
     */
    public List<String> selectSecondFlatBranchList() {
        // Runs the named statement "selectSecondFlatBranchList" without any parameter object.
        return selectList("selectSecondFlatBranchList");
    }
}
