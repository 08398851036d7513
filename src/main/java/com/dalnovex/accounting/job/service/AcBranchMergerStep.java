/*
 * Saves the day's branch changes into the branch-change table. It reads the run date from the
 * system record and asks the remote TbRpc service for branch info, using that date as both the
 * start and the end. It then inserts one GlBranchChange row for each change entry returned.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlBranchChange;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlBranchChangeDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.restful.TbBranchInfoOut;
import com.dalnovex.accounting.rpc.TbRpc;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @description: 获取机构变更信息
 */
@Service("acBranchMergerStep")
public class AcBranchMergerStep extends AbstractTStep {
    private final static Logger log = LoggerFactory.getLogger(AcBranchMergerStep.class);

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private GlBranchChangeDao glBranchChangeDao;

    @Override
    public void exe(NormalStepContext batchContext) {

        GlSystem glSystem = this.glSystemDao.getDate();
        //开始日期与结束日期均为系统当前日期
        TbBranchInfoOut tbBranchInfoOut = TbRpc.getBranchInfo(glSystem.getRunDate(), glSystem.getRunDate());
        //获取机构change信息信息
        List<TbBranchInfoOut.BranchChangeArray> branchChangeArray = tbBranchInfoOut.getBranchChangeArray();
        //保存change信息
        if (BusiUtil.isNotNull(branchChangeArray) && !branchChangeArray.isEmpty()) {
            for (TbBranchInfoOut.BranchChangeArray array : branchChangeArray) {
                GlBranchChange glBranchChange = new GlBranchChange();
                glBranchChange.setNewBranch(array.getNewBranch());
                glBranchChange.setOldBranch(array.getOldBranch());
                glBranchChange.setEffectDate(array.getEffectDate());
                glBranchChange.setTranDate(array.getTranDate());
                // New rows always start with the flag set to "N".
                glBranchChange.setPetFlag("N");
                // Every row draws its own amend number from the sequence and stores it as text, so
                // two identical change entries still get different numbers.
                glBranchChange.setAmendSeqNo(String.valueOf(GlSequences.getGlBranchChangeSeq()));
                this.glBranchChangeDao.insert(glBranchChange);
            }
        }
    }
}
