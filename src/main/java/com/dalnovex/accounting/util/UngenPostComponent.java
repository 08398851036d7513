/*
 * Registers and clears entries for transactions that produced no posting, all through
 * GlUngenpostHistDao. unGenPost stamps every given record with the execution id before a single
 * batch insert, so the two-argument deleteUngenPost can later match those records by that id
 * together with a branch.
 */
package com.dalnovex.accounting.util;

import com.dalnovex.accounting.dbmodel.GlUngenpostHist;
import com.dalnovex.accounting.engine.dao.impl.GlUngenpostHistDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 未生成分录的交易流水登记(gl_ungenpost_hist)
 */
@Component
public class UngenPostComponent {

    @Resource
    private GlUngenpostHistDao glUngenpostHistDao;

    /**
     * 清空待生成记录
     */
    public void deleteUngenPost() {
        // The condition object is created with no fields set, and the DAO decides which rows it
        // removes.
        glUngenpostHistDao.delete(new GlUngenpostHist());
    }

    /**
     * 清除一次执行在一个机构(为空时为全部机构)的待生成记录
     */
    public void deleteUngenPost(String sharedNode, String exeId) {
        // Both branch and task-run id go on the condition, and a null sharedNode simply leaves
        // branch unset.
        GlUngenpostHist condition = new GlUngenpostHist();
        condition.setBranch(sharedNode);
        condition.setTaskRunId(exeId);
        glUngenpostHistDao.delete(condition);
    }

    /**
     * 登记一次执行中未能生成分录的流水；在独立事务中提交，所在批次失败也保留
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void unGenPost(List<GlUngenpostHist> glUngenpostHists, String exeId) {
        // The caller's objects are changed in place, so the passed list still carries the id after
        // the call.
        for (GlUngenpostHist glUngenpostHist : glUngenpostHists) {
            glUngenpostHist.setTaskRunId(exeId);
        }
        // The insert runs in its own REQUIRES_NEW transaction, which commits apart from any
        // transaction the caller holds.
        glUngenpostHistDao.insertAddBatch(glUngenpostHists);
    }
}
