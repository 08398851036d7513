/*
 * DAO for branch parameters in the GlFmBranch namespace. It adds two full-table reads, one of
 * which is sorted by branch number in memory.
 */
package com.dalnovex.accounting.fm.dao;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.Comparator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlFmBranch数据处理类
 */
@Repository
public class GlFmBranchDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlFmBranch";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 查询全部机构，按机构号排序
     *
     * @return 机构列表
     */
    public List<GlFmBranch> selectAllBranch() {
        List<GlFmBranch> list = selectList(new GlFmBranch());
        // Sorts by the natural string order of the branch number, so "0100" comes before "1000"
        // and "1000" before "200".
        list.sort(Comparator.comparing(GlFmBranch::getBranch));
        return list;
    }

    /**
     * 全部机构
     */
    public List<GlFmBranch> selectAll() {
        return selectList(new GlFmBranch());
    }
}
