/*
 * Repository for failed-posting history that deletes one accounting date's failed entries for a
 * list of source systems.
 */
package com.dalnovex.accounting.engine.dao.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlErrorPostHist数据处理类
 */
@Repository
public class GlErrorPostHistDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlErrorPostHist";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除会计日期所列来源系统的入账失败分录(记账日期为会计日期)
     */
    public int deleteByDate(Date runDate, List<String> systemList) {
        // The keys runDate and systemList are read by the deleteByDate statement; the systems
        // limit the delete to the listed sources only.
        Map<String, Object> param = new HashMap<>();
        param.put("runDate", runDate);
        param.put("systemList", systemList);
        return delete("deleteByDate", param);
    }
}
