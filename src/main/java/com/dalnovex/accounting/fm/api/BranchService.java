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
     * 全部机构
     */
    List<GlFmBranch> list();
}
