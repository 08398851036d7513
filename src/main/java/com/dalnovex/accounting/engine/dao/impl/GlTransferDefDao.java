/*
 * Spring repository for GlTransferDef that lists all transfer definitions belonging to one
 * transfer type, keyed by seqNo.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlTransferDef;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlTransferDef数据处理类
 */
@Repository
public class GlTransferDefDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTransferDef";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 归集类型的全部归集定义
     */
    public List<GlTransferDef> getAllDefByType(String seqNo) {
        // The seqNo string is the sole statement parameter and is passed as is, not wrapped in a
        // map.
        return selectList("getAllDefByType", seqNo);
    }
}
