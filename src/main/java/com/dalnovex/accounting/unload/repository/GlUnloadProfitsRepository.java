/*
 * Data access for GlUnloadProfits unload rows: callers can clear the table, delete one unload
 * type's rows within a segment, and batch-insert new rows. Each method passes a statement id and
 * its parameters to an inherited call, and getNameSpace supplies the model class name as the
 * namespace.
 */
package com.dalnovex.accounting.unload.repository;

import com.dalnovex.accounting.dbmodel.GlUnloadProfits;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 利润表卸数数据处理类
 */
@Repository
public class GlUnloadProfitsRepository extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlUnloadProfits";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 删除卸数类型(unloadType)在分段机构区间(cometStart..cometEnd)内的卸数记录
     */
    public int deleteBeforeSegment(Map<String, Object> param) {
        return delete("deleteBeforeSegment", param);
    }

    /**
     * Returns whatever int the inherited batch insert reports for the list.
     */
    public int batchInsertUnload(List<GlUnloadProfits> rows) {
        return insertAddBatch(rows);
    }

    /**
     * 清空卸数表
     */
    public int truncUnloadData() {
        // Passes null as the parameter object, so the statement runs without criteria.
        return delete("truncUnloadData", null);
    }
}
