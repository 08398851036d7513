/*
 * Registers multi-layer posting-group rows in one batch insert, first giving each row that has no
 * index id one from the posting-group sequence.
 */
package com.dalnovex.accounting.stateTrans.repository;

import com.dalnovex.accounting.dbmodel.MulGlPostGroup;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;
import com.dalnovex.accounting.sequences.GlSequences;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 多层账分录汇总(mul_gl_post_group)的登记
 */
@Repository
public class GenMulAcctRepo extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.MulGlPostGroup";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 登记多层账分录汇总，未编号的取序号
     */
    public int insertMulGlPostGroup(List<MulGlPostGroup> mulGlPostGroups) {
        // Rows that already carry an index id keep it, so one call can mix both kinds; the list's
        // elements are changed in place before the insert.
        for (MulGlPostGroup mulGlPostGroup : mulGlPostGroups) {
            if (mulGlPostGroup.getIndexId() == null) {
                mulGlPostGroup.setIndexId(GlSequences.getMulGlPostGroupIndex());
            }
        }
        return insertAddBatch(mulGlPostGroups);
    }
}
