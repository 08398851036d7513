/*
 * Bulk-inserts multi-book posting summary rows, filling any missing index id from a sequence
 * before the single batch insert.
 */
package com.dalnovex.accounting.mul.repository;

import com.dalnovex.accounting.dbmodel.MulGlPostGroup;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;
import com.dalnovex.accounting.sequences.GlSequences;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 多账套分录汇总数据处理类
 */
@Repository
public class MulGlPostGroupRepository extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlPostGroup";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 批量登记多账套分录汇总，未带序号的取序号
     */
    public int BatchInsertMulGlPostGroup(List<MulGlPostGroup> mulGlPostGroups) {
        // The caller's objects are changed in place, so after the call every element has an index
        // id.
        for (MulGlPostGroup mulGlPostGroup : mulGlPostGroups) {
            // Rows that already have an id keep it, so callers may assign ids in advance; an empty
            // list goes straight to insertAddBatch.
            if (mulGlPostGroup.getIndexId() == null) {
                mulGlPostGroup.setIndexId(GlSequences.getMulGlPostGroupIndex());
            }
        }
        // Returns the count reported by the base class's batch insert.
        return insertAddBatch(mulGlPostGroups);
    }
}
