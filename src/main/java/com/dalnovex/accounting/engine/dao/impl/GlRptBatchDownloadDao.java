/*
 * Looks up a report's mapping in the report service by report id and sequence number, returned as
 * a GlRptBiMappingModel.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.model.GlRptBiMappingModel;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlRptBatchDownload数据处理类
 */
@Repository
public class GlRptBatchDownloadDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlRptBatchDownload";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 报表在报表服务中的映射，无则返回null
     */
    public GlRptBiMappingModel getBiMapping(String rptId, String seqNo) {
        Map<String, Object> param = new HashMap<>();
        param.put("rptId", rptId);
        param.put("seqNo", seqNo);
        // The class is bound to the GlRptBatchDownload namespace, but the result type comes from
        // the model package rather than the table models, so the getBiMapping statement's columns
        // must fit that class.
        return selectOne("getBiMapping", param);
    }
}
