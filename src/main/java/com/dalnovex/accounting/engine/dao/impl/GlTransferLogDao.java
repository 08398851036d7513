/*
 * Spring repository for GlTransferLog that lists the transfer log entries of one transfer type,
 * keyed by seqNo.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlTransferLog;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlTransferLog数据处理类
 */
@Repository
public class GlTransferLogDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlTransferLog";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 归集类型的归集日志
     */
    public List<GlTransferLog> getTransferInfo(String seqNo) {
        // The seqNo string is the sole statement parameter and is passed as is, not wrapped in a
        // map.
        return selectList("getTransferInfo", seqNo);
    }
}
