package com.dalnovex.accounting.fm.api;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import java.util.List;


/**
 * 机构查询
 */
public interface BranchService {

    /**
     * 机构参数，机构不存在时抛出COMMON0007
     */
    GlFmBranch query(String branch);

    /**
     * 机构的内部客户号，机构不存在返回null
     */
    String getInternalClient(String branch);

    /**
     * 按样例(非空字段)查询机构
     */
    List<GlFmBranch> list(GlFmBranch glFmBranch);

    /**
     * 按机构号更新机构参数的非空字段
     */
    int update(GlFmBranch glFmBranch);

    /**
     * 全部机构，按机构号排序
     */
    List<GlFmBranch> list();

}
