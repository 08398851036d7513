/*
 * Repository for posting-entry groups. It reports whether any group exists and deletes groups by
 * index ID, optionally within one branch.
 */
package com.dalnovex.accounting.engine.dao.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlMultGroup数据处理类
 */
@Repository
public class GlMultGroupDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlMultGroup";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 是否有分录分组
     */
    public boolean checkExistsRecords() {
        // The statement returns a count; a null result is read as no records, so this returns
        // false rather than failing on unboxing.
        Integer count = selectOne("checkExistsRecords");
        return count != null && count > 0;
    }

    /**
     * 删除分录分组；机构为空时不限机构
     */
    public int deleteByIndexIds(List<Long> indexIds, String branch) {
        // A null branch goes into the map as is; per the method doc, the statement then leaves the
        // branch unrestricted and deletes the listed index IDs in every branch.
        Map<String, Object> param = new HashMap<>();
        param.put("indexIds", indexIds);
        param.put("branch", branch);
        return delete("deleteByIndexIds", param);
    }
}
