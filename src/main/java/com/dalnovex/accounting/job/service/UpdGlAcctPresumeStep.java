/*
 * Posts each pending presume posting group for the run date into its GL presume account, fills in
 * daily history rows, then moves the groups to history. exe reads the run date from GlStor and
 * calls updGlAcct. That method loads the groups, skips zero amounts and calls genGlAcct for each,
 * which updates an existing account or opens a new one. When the system date differs from the
 * group's transaction date, genOldGlAcct adds the posting to the history rows for the days in
 * between, or creates them. Only after all groups are handled does backUpAndClearGlPostGroup copy
 * them into the history table and delete them.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.convert.GlAcctPresumeToGlAcctHistPresumeConvert;
import com.dalnovex.accounting.convert.GlPostGroupPresumeToGlPostGroupHistPresumeConvert;
import com.dalnovex.accounting.dbmodel.GlAcctHistPresume;
import com.dalnovex.accounting.dbmodel.GlAcctOpenPresume;
import com.dalnovex.accounting.dbmodel.GlAcctPresume;
import com.dalnovex.accounting.dbmodel.GlPostGroupHistPresume;
import com.dalnovex.accounting.dbmodel.GlPostGroupPresume;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.engine.dao.impl.GlAcctHistPresumeDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctOpenPresumeDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctPresumeDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupHistPresumeDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupPresumeDao;
import com.dalnovex.accounting.manager.GlAcctManager;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @ClassName: UpdGlAcctPresumeStep
 * @Description: 更新账户预决策step
 */
@Service("updGlAcctPresumeStep")
public class UpdGlAcctPresumeStep extends AbstractTStep {

    private static final Logger logger = LoggerFactory
            .getLogger(UpdGlAcctPresumeStep.class);

    /**
     * Shared holder of the GL system record. Its run date selects the groups and sets how many
     * history days are rebuilt, and its subject map supplies names for new accounts.
     */
    @Resource
    private GlStor glStor;

    @Resource
    private GlPostGroupPresumeDao glPostGroupPresumeDao;

    @Resource
    private GlPostGroupHistPresumeDao glPostGroupHistPresumeDao;

    @Resource
    private GlAcctOpenPresumeDao glAcctOpenPresumeDao;

    @Resource
    private GlAcctPresumeDao glAcctPresumeDao;

    @Resource
    private GlAcctHistPresumeDao glAcctHistPresumeDao;

    @Resource
    private GlAcctManager glAcctManager;


    /**
     * Batch entry point; the step context is not read, only the run date held by GlStor.
     */
    public void exe(NormalStepContext batchContext) {
        logger.info("UpdGlAcctPresumeStep begin...");
        Date runDate = glStor.getGlSystem().getRunDate();
        updGlAcct(runDate);

    }



    public void updGlAcct(Date runDate) {
        logger.info("the runDate is {}",runDate);
        // The run date is the query's only parameter, so only the groups that
        // getGlPostGroupPresume matches for that date are processed.
        Map<String, Object> param = new HashMap<>(1);
        param.put("runDate", runDate);
        List<GlPostGroupPresume> glPostGroupPresumes = glPostGroupPresumeDao.selectList("getGlPostGroupPresume", param);
        // With no groups there is nothing to post and nothing to back up, so the step ends before
        // touching any account.
        if (BusiUtil.isNull(glPostGroupPresumes)) {
            return;
        }
        // Fetched once per run and passed to genGlAcct, so each newly opened account can take its
        // name and flags from the subject keyed by its GL code.
        Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
        logger.debug("the glPostGroupPresumes size is {}",glPostGroupPresumes.size());
        for (GlPostGroupPresume glPostGroupPresume : glPostGroupPresumes) {
            // A zero amount changes no balance, so no account is opened or updated for it. The
            // group is still backed up and deleted at the end, because the full list is passed on.
            if (glPostGroupPresume.getAmount().compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            //更新已有账户或开立新账户
            TwoTuple<GlAcctPresume, Boolean> glAcctNow = genGlAcct(glPostGroupPresume, runDate,acSubjectMap);
            logger.debug("the glAcctNow is {}",glAcctNow);
            // The system date is read again from GlStor rather than taken from the runDate
            // argument. Its gap in days to the group's transaction date decides whether past
            // history rows also need the posting.
            Date theRunDate = glStor.getGlSystem().getRunDate();
            //判断 系统日期与交易日期是否相等
            long diffDays = DateUtils.diffDays(theRunDate, glPostGroupPresume.getTranDate());
            logger.debug("diffDays is {}",diffDays);
            // For example, a diffDays of 3 makes genOldGlAcct handle the transaction date and the
            // two days after it.
            if (diffDays > 0) { //系统日期与交易日期不相等
                //生成历史账户中间的账户数据
                genOldGlAcct(glAcctNow, glPostGroupPresume, diffDays);
            }
        }
        logger.debug("this backUpAndClearGlPostGroup begin");
        //备份并删除账户组表
        backUpAndClearGlPostGroup(glPostGroupPresumes);
    }

    /**
     * Copies every group, zero-amount ones included, into the history table under one batch
     * number, then deletes the originals using the same list. The insert runs before the delete,
     * so rows reach history before they leave the live table.
     */
    private void backUpAndClearGlPostGroup(List<GlPostGroupPresume> glPostGroupPresumes) {
        if (BusiUtil.isNull(glPostGroupPresumes)) {
            return;
        }
        // One sequence value per call, shared by all history rows written here.
        String batchNo = String.valueOf(GlSequences.getBatchNoSeq());
        List<GlPostGroupHistPresume> histList = new ArrayList<>();
        for (GlPostGroupPresume po : glPostGroupPresumes) {
            GlPostGroupHistPresume glPostGroupHistPo = GlPostGroupPresumeToGlPostGroupHistPresumeConvert.INSTANCE.to(po);
            // The timestamp is generated per row, so rows of one batch can carry slightly
            // different times; every row gets status P.
            glPostGroupHistPo.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            glPostGroupHistPo.setBatchNo(batchNo);
            glPostGroupHistPo.setStatus("P");
            histList.add(glPostGroupHistPo);
        }
        //批量插入 账户组历史表
        glPostGroupHistPresumeDao.insertAddBatch(histList);
        //删除账户组表
        glPostGroupPresumeDao.deleteAddBatch("deleteGlPostGroupPresume", glPostGroupPresumes);
    }

    /**
     * Looks up the presume account by branch, source branch, currency, client, GL code, profit
     * center, sequence number and company. It returns that account with false after updating it,
     * or the newly opened account with true. The flag tells genOldGlAcct whether history rows may
     * already exist.
     */
    public TwoTuple<GlAcctPresume, Boolean> genGlAcct(GlPostGroupPresume glPostGroupPresume, Date runDate,Map<String, GlSubject> acSubjectMap) {
        //开户中存在就直接更新账户表中的各种余额
        GlAcctPresume glAcctPresume = glAcctPresumeDao.selectAcctPresume(glPostGroupPresume.getBranch(),
                glPostGroupPresume.getSourceBranch(), glPostGroupPresume.getCcy(),
                glPostGroupPresume.getClientNo(), glPostGroupPresume.getGlCode(),
                glPostGroupPresume.getProfitCenter(), String.valueOf(glPostGroupPresume.getSeqNo()),
                glPostGroupPresume.getCompany());
        if (BusiUtil.isNotNull(glAcctPresume)) {
            //更新账户余额
            glAcctPresume.setActualBal(BusiUtil.nvl(glAcctPresume.getActualBal(), BigDecimal.ZERO).add(glPostGroupPresume.getAmount()));
            glAcctPresume.setDrActualBal(BusiUtil.nvl(glAcctPresume.getDrActualBal(), BigDecimal.ZERO).add(glPostGroupPresume.getDrTranAmt()));
            glAcctPresume.setCrActualBal(BusiUtil.nvl(glAcctPresume.getCrActualBal(), BigDecimal.ZERO).add(glPostGroupPresume.getCrTranAmt()));
            // A closed account (status C) has its close date cleared and its open record flagged R
            // with the run date. A status N account gets flag A. Both updates go through the
            // open-record DAO by internal key, and any other status leaves the open record
            // untouched.
            if (BusiUtil.isEquals(glAcctPresume.getAcctStatus(), "C")) { //当前为关户，则在开户表中登记重新激活
                glAcctPresume.setAcctCloseDate(null);
                GlAcctOpenPresume glAcctOpenStatusc = new GlAcctOpenPresume();
                glAcctOpenStatusc.setReActivateFlag("R");
                glAcctOpenStatusc.setTranDate(runDate);
                glAcctOpenStatusc.setAcctCloseDate(null);
                glAcctOpenStatusc.setOnlineBatch("N");
                glAcctOpenStatusc.setLastChangeDate(runDate);
                glAcctOpenStatusc.setInternalKey(glAcctPresume.getInternalKey());
                glAcctOpenPresumeDao.update(glAcctOpenStatusc);
            } else if (BusiUtil.isEquals(glAcctPresume.getAcctStatus(), "N")) {  //当前状态为N，则更新开户表中的激活标志
                GlAcctOpenPresume glAcctOpenStatusn = new GlAcctOpenPresume();
                glAcctOpenStatusn.setReActivateFlag("A");
                glAcctOpenStatusn.setTranDate(runDate);
                glAcctOpenStatusn.setOnlineBatch("N");
                glAcctOpenStatusn.setLastChangeDate(runDate);
                glAcctOpenStatusn.setInternalKey(glAcctPresume.getInternalKey());
                glAcctOpenPresumeDao.update(glAcctOpenStatusn);
            }
            // Whatever its earlier status, the account ends as A once a posting reaches it.
            glAcctPresume.setAcctStatus("A");
            glAcctPresume.setLastChangeDate(runDate);
            // Keeps the open date at the earliest transaction date posted: a back-dated group
            // moves it earlier, a later one leaves it.
            if ((glAcctPresume.getAcctOpenDate()).compareTo(glPostGroupPresume.getTranDate()) > 0) {  //开户日期大于交易日期，则更新
                glAcctPresume.setAcctOpenDate(glPostGroupPresume.getTranDate());
            }
            //更新账户表
            glAcctPresumeDao.update(glAcctPresume);
            return new TwoTuple<>(glAcctPresume, false);
        } else {
            //开户
            //开新账户
            GlAcctPresume openGlAcct = new GlAcctPresume();
            openGlAcct.setAcctStatus("A");
            openGlAcct.setBranch(glPostGroupPresume.getBranch());
            openGlAcct.setSourceBranch(glPostGroupPresume.getSourceBranch());
            openGlAcct.setCcy(glPostGroupPresume.getCcy());
            openGlAcct.setClientNo(glPostGroupPresume.getClientNo());
            openGlAcct.setGlCode(glPostGroupPresume.getGlCode());
            // A missing profit center defaults to 99 on the new account, while the lookup above
            // used the group's raw value.
            openGlAcct.setProfitCenter(BusiUtil.nvl(glPostGroupPresume.getProfitCenter(), "99"));
            openGlAcct.setSeqNo(glPostGroupPresume.getSeqNo());
            openGlAcct.setAcctOpenDate(glPostGroupPresume.getTranDate());
            openGlAcct.setOpenTranDate(glPostGroupPresume.getTranDate());
            openGlAcct.setLastChangeDate(glPostGroupPresume.getTranDate());
            openGlAcct.setUserId("EOD_JOB");
            openGlAcct.setCompany(glPostGroupPresume.getCompany());
            // If the GL code has no subject in the map, the account is opened without AcctName,
            // ManualAccount or OdFacility values.
            GlSubject glSubject = acSubjectMap.get(glPostGroupPresume.getGlCode());
            if (BusiUtil.isNotNull(glSubject)) {
                openGlAcct.setAcctName(glSubject.getSubjectDesc());
                openGlAcct.setManualAccount(glSubject.getManualAccount());
                openGlAcct.setOdFacility(glSubject.getOdFacility());
            }
            openGlAcct.setActualBal(glPostGroupPresume.getAmount());
            openGlAcct.setDrActualBal(glPostGroupPresume.getDrTranAmt());
            openGlAcct.setCrActualBal(glPostGroupPresume.getCrTranAmt());
            // A new account starts with a zero year-to-date aggregate. YtdDays counts the day
            // itself: if BusiUtil.diffDays between the run date and the year's first date gives 9,
            // YtdDays is 10.
            openGlAcct.setAggBalYtd(BigDecimal.ZERO);
            openGlAcct.setYtdDays(BusiUtil.diffDays(runDate, DateUtils.getYearFirstDate(runDate)) + 1);
            // The instance returned by GlAcctManager, not openGlAcct, is handed back and later
            // copied into history rows.
            GlAcctPresume insertGlAcct = glAcctManager.openGlAcctPresume(openGlAcct, "EOD_JOB");
            return new TwoTuple<>(insertGlAcct, true);
        }
    }


    /**
     * Rebuilds history for diffDays days starting at the transaction date. Offsets run from 0 to
     * diffDays-1, so a transaction date D with diffDays 2 covers D and D+1.
     */
    public void genOldGlAcct(TwoTuple<GlAcctPresume, Boolean> glAcctNowMap, GlPostGroupPresume glPostGroupPresume, Long diffDays) {
        Date tranDate = glPostGroupPresume.getTranDate();
        boolean isNewAcct = glAcctNowMap.second;
        GlAcctPresume glAcctNow = glAcctNowMap.first;
        // A just-opened account has no history, so each day gets a copy of the current account
        // snapshot, with that day as backup date and its month's period code.
        if (isNewAcct) {  //如果是新开户，则直接生成diffDays个账户
            for (int i = 0; i < diffDays; i++) {
                Date theDate = DateUtils.addDays(tranDate, i);
                GlAcctHistPresume glAcctHist = GlAcctPresumeToGlAcctHistPresumeConvert.INSTANCE.to(glAcctNow);
                glAcctHist.setBackupDate(theDate);
                glAcctHist.setPeriodNo(getPeriodNo(theDate));
                glAcctHistPresumeDao.insert(glAcctHist);
            }
        } else {
            //获取历史账户数据，按备份日期分组  Map<日期，历史账户>
            List<GlAcctHistPresume> glAccthist = glAcctHistPresumeDao.selectOldAcctPresume(glAcctNow.getInternalKey(), glPostGroupPresume.getTranDate(), getPeriodNo(tranDate));
            if (BusiUtil.isNotNull(glAccthist)) {//查询到的数据不为空，则说明已经存在
                Map<Date, List<GlAcctHistPresume>> histMap = glAccthist.stream().collect(Collectors.groupingBy(GlAcctHistPresume::getBackupDate));
                for (int i = 0; i < diffDays; i++) {
                    Date theDate = DateUtils.addDays(tranDate, i);
                    List<GlAcctHistPresume> glAcctHists = histMap.get(theDate);
                    // In this branch, days without matching history rows are skipped; only days
                    // already present receive the posting.
                    if (BusiUtil.isNotNull(glAcctHists) && !glAcctHists.isEmpty()) {
                        for (GlAcctHistPresume glAcctHist : glAcctHists) {
                            if (BusiUtil.isNotNull(glAcctHist)) {
                                // The group's amount is added to the actual, debit and credit
                                // balances and also to the year-to-date aggregate, with nulls
                                // treated as zero. For example, an aggregate of 1000 plus a
                                // posting of 200 becomes 1200.
                                glAcctHist.setActualBal(BusiUtil.nvl(glAcctHist.getActualBal(), BigDecimal.ZERO).add(glPostGroupPresume.getAmount()));
                                glAcctHist.setDrActualBal(BusiUtil.nvl(glAcctHist.getDrActualBal(), BigDecimal.ZERO).add(glPostGroupPresume.getDrTranAmt()));
                                glAcctHist.setCrActualBal(BusiUtil.nvl(glAcctHist.getCrActualBal(), BigDecimal.ZERO).add(glPostGroupPresume.getCrTranAmt()));
                                glAcctHist.setAggBalYtd(BusiUtil.nvl(glAcctHist.getAggBalYtd(), BigDecimal.ZERO).add(glPostGroupPresume.getAmount()));
                                glAcctHist.setUserId("EOD_JOB");
                                glAcctHistPresumeDao.updateOldGlAcctHistPresume(glAcctHist);
                            } else {
                                GlAcctHistPresume theglAcctHist = GlAcctPresumeToGlAcctHistPresumeConvert.INSTANCE.to(glAcctNow);
                                theglAcctHist.setBackupDate(theDate);
                                theglAcctHist.setPeriodNo(getPeriodNo(theDate));
                                glAcctHistPresumeDao.insert(theglAcctHist);
                            }
                        }
                    }
                }
            } else { //否则，需要新建
                // No history was found at all, so every day in the range is created from the
                // current account snapshot, as for a new account.
                for (int i = 0; i < diffDays; i++) {
                    Date theDate = DateUtils.addDays(tranDate, i);
                    GlAcctHistPresume glAcctHist = GlAcctPresumeToGlAcctHistPresumeConvert.INSTANCE.to(glAcctNow);
                    //备份日期
                    glAcctHist.setBackupDate(theDate);
                    glAcctHist.setPeriodNo(getPeriodNo(theDate));
                    glAcctHistPresumeDao.insert(glAcctHist);
                }
            }
        }
    }

    /**
     * Builds the period code as "M" followed by DateUtils.getMonth, so a month value of 7 gives
     * M7. It serves both as the period of new history rows and as a lookup filter.
     */
    private String getPeriodNo(Date tranDate) {
        int month = DateUtils.getMonth(tranDate);
        String periodNo = "M" + month;
        return periodNo;
    }

}
