/*
 * Copies each branch's multi-layer accounts and multi-layer summary accounts into their history
 * tables, stamped with the system run date, the period number and one timestamp per call. Both
 * methods follow the same order for each branch: delete that branch's history for the run date,
 * read the live rows by branch, convert them, then batch insert. Deleting first lets a rerun on
 * the same run date replace its earlier copy instead of adding a second one. The GlSystem must be
 * in the step context under the SYSTEM code.
 */
package com.dalnovex.accounting.stateTrans.service;

import com.dalnovex.accounting.convert.MulGlAcctSumToMulGlAcctSumHistConvert;
import com.dalnovex.accounting.convert.MulGlAcctToMulGlAcctHistConvert;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlAcct;
import com.dalnovex.accounting.dbmodel.MulGlAcctHist;
import com.dalnovex.accounting.dbmodel.MulGlAcctSum;
import com.dalnovex.accounting.dbmodel.MulGlAcctSumHist;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctHistDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctSumDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctSumHistDao;
import com.dalnovex.accounting.stateTrans.api.CoaBackUp;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 多层账账户、汇总账户按机构备份：先删除机构在会计日期的备份，再以会计日期、期号写入，重跑不重复
 */
@Service
public class CoaBackUpImpl implements CoaBackUp {

    @Resource
    private MulGlAcctDao mulGlAcctDao;
    @Resource
    private MulGlAcctHistDao mulGlAcctHistDao;
    @Resource
    private MulGlAcctSumDao mulGlAcctSumDao;
    @Resource
    private MulGlAcctSumHistDao mulGlAcctSumHistDao;

    @Override
    public void coaMulGlAcctBackUp(List<GlFmBranch> branches, StepContext stepContext) {
        GlSystem glSystem = (GlSystem) stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
        // Taken once before the loop, so every history row written by this call, across all
        // branches, carries the same timestamp.
        String tranTimestamp = DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS");
        for (GlFmBranch branch : branches) {
            MulGlAcctHist old = new MulGlAcctHist();
            old.setBranch(branch.getBranch());
            old.setBackupDate(glSystem.getRunDate());
            // The delete matches on branch and backup date only, so all of this branch's history
            // for the run date is dropped before it is rewritten.
            mulGlAcctHistDao.delete(old);
            MulGlAcct condition = new MulGlAcct();
            condition.setBranch(branch.getBranch());
            List<MulGlAcctHist> hists = new ArrayList<>();
            // The select filters on branch alone, so every account of the branch is copied,
            // whatever its date or status.
            for (MulGlAcct acct : mulGlAcctDao.selectList(condition)) {
                MulGlAcctHist hist = MulGlAcctToMulGlAcctHistConvert.INSTANCE.to(acct);
                hist.setBackupDate(glSystem.getRunDate());
                hist.setPeriodNo(glSystem.getPeriodNo());
                hist.setTranTimestamp(tranTimestamp);
                hists.add(hist);
            }
            // A branch with no accounts skips the insert, which leaves its history for this run
            // date empty after the delete above.
            if (BusiUtil.isNotNull(hists)) {
                mulGlAcctHistDao.insertAddBatch(hists);
            }
        }
    }

    @Override
    public void coaSumMulGlAcctBackUp(List<GlFmBranch> branches, StepContext stepContext) {
        // Same steps as the account backup, against the summary tables; its timestamp is taken
        // separately, so the two backups can carry different times.
        GlSystem glSystem = (GlSystem) stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
        String tranTimestamp = DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS");
        for (GlFmBranch branch : branches) {
            MulGlAcctSumHist old = new MulGlAcctSumHist();
            old.setBranch(branch.getBranch());
            old.setBackupDate(glSystem.getRunDate());
            mulGlAcctSumHistDao.delete(old);
            MulGlAcctSum condition = new MulGlAcctSum();
            condition.setBranch(branch.getBranch());
            List<MulGlAcctSumHist> hists = new ArrayList<>();
            for (MulGlAcctSum acct : mulGlAcctSumDao.selectList(condition)) {
                MulGlAcctSumHist hist = MulGlAcctSumToMulGlAcctSumHistConvert.INSTANCE.to(acct);
                hist.setBackupDate(glSystem.getRunDate());
                hist.setPeriodNo(glSystem.getPeriodNo());
                hist.setTranTimestamp(tranTimestamp);
                hists.add(hist);
            }
            if (BusiUtil.isNotNull(hists)) {
                mulGlAcctSumHistDao.insertAddBatch(hists);
            }
        }
    }
}
