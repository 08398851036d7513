/*
 * Batch step that applies the grouped general-ledger posts for a run date to multi-dimensional
 * ledger accounts, to their daily history rows and to their monthly summary rows. exe reads the
 * run date from GlStor and passes it to updGlAcct, which fetches the post groups. For each group
 * it first creates or adds to the account through genGlAcct. When the transaction date is earlier
 * than the run date it then rewrites history through genOldGlAcct, and last it adjusts the monthly
 * summaries through genMonthBase. The account tuple returned by genGlAcct feeds genOldGlAcct, so
 * that order must hold, and post statuses are updated only after every group has been processed.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.convert.MulGlAcctToMulGlAcctHistConvert;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.MulGlAcct;
import com.dalnovex.accounting.dbmodel.MulGlAcctHist;
import com.dalnovex.accounting.dbmodel.MulGlMonthBase;
import com.dalnovex.accounting.dbmodel.MulGlPost;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctHistDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlMonthBaseDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.math.BigDecimal;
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
 * 多维总账账户更新
 *
 */
@Service("updMulGlAcctStep")
public class UpdMulGlAcctStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(UpdMulGlAcctStep.class);

    @Resource
    private MulGlAcctDao mulGlAcctDao;
    @Resource
    private MulGlMonthBaseDao mulGlMonthBaseDao;
    @Resource
    private MulGlPostDao mulGlPostDao;
    /**
     * Supplies the system run date and the subject map keyed by GL code.
     */
    @Resource
    private GlStor glStor;
    @Resource
    private MulGlAcctHistDao mulGlAcctHistDao;

    /**
     * The system run date serves both as the key for selecting post groups and as the date stamped
     * on newly opened accounts.
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        Date runDate = glStor.getGlSystem().getRunDate();
        updGlAcct(runDate);
    }

    /**
     * Can also be called with a date other than the system run date. The same single-entry map is
     * used for the group query and for the final status update, so both act on the same date. If
     * an exception escapes from any group, the status update is not reached.
     */
    public void updGlAcct(Date runDate) {
        Map<String, Object> param = new HashMap<>(1);
        param.put("runDate", runDate);
        List<MulGlPost> mulGlPostGroups = mulGlPostDao.selectList("getMulGlPostGroup", param);

        // With no groups there is nothing to post, and no status update is issued either.
        if (BusiUtil.isNull(mulGlPostGroups)) {
            return;
        }
        // The subject map is fetched once and shared by every group; genMonthBase throws if a
        // group's GL code is missing from it.
        Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
        //更新多维度账户
        for (MulGlPost glPost : mulGlPostGroups) {
            // 生成/更新总账账户
            TwoTuple<MulGlAcct, Boolean> glacctNow = genGlAcct(glPost, runDate);
            // Positive when the post's transaction date lies before the run date; for example, a
            // transaction three days earlier gives 3, and genOldGlAcct then covers three daily
            // history rows.
            long diffDays = DateUtils.diffDays(runDate, glPost.getTranDate());

            // 处理过账日期是前几天业务的场景，这样需要更新历史账表
            if (diffDays > 0) {
                // 生成/更新总账历史账表历史账
                genOldGlAcct(glacctNow, glPost, diffDays);
            }
            // 更新总账科目月汇总信息
            genMonthBase(acSubjectMap, glPost, runDate);

        }
        // Runs once after the loop, with the same runDate parameter that selected the groups.
        mulGlPostDao.update("updMulPostStatus", param);
    }

    /**
     * 更新指定维度总账科目月汇总表信息
     *
     * @param acSubjectMap 总账科目
     * @param glPostGroup  总账过账
     * @param runDate      系统日期
     */
    private void genMonthBase(Map<String, GlSubject> acSubjectMap, MulGlPost glPostGroup, Date runDate) {
        Date tranDate = glPostGroup.getTranDate();

        // An unknown GL code throws SERVICE0032, which propagates out of updGlAcct and skips the
        // status update.
        GlSubject glSubject = acSubjectMap.get(glPostGroup.getGlCode());
        if (BusiUtil.isNull(glSubject)) {
            throw Exceptions.createException("SERVICE0032", new Object[]{glPostGroup.getGlCode()});
        }

        // The balance direction decides how opening balances are carried. The summary row of the
        // transaction month always has its net amounts adjusted first.
        String balanceWay = glSubject.getBalanceWay();

        // 更新或插入会计期间内的月汇总数据
        genGlMonthBaseNet(balanceWay, glPostGroup, tranDate);

        // 处理过账日期是前几个月账务的场景，需要更新跨月的月汇总数据
        if (DateUtils.getMonthLastDay(tranDate).compareTo(DateUtils.getMonthLastDay(runDate)) < 0) {
            // Reached only when the transaction month ends before the run month, for example a
            // March post processed in May; every later month's opening balance up to the run month
            // must then absorb the amount.
            genGlMonthBaseBegin(balanceWay, glPostGroup, tranDate, runDate);
        }
    }

    /**
     * 更新过账日期之后的月汇总期初，只更新期初，不涉及当月发生和期末
     *
     * @param balanceWay
     * @param glPostGroup
     * @param tranDate
     * @param runDate
     */
    private void genGlMonthBaseBegin(String balanceWay, MulGlPost glPostGroup, Date tranDate, Date runDate) {
        // 过账日期的次月
        tranDate = DateUtils.addMonths(tranDate, 1);
        // 过账日期的次月不晚于系统日期所在月，则依次处理
        while (DateUtils.getMonthLastDay(tranDate).compareTo(DateUtils.getMonthLastDay(runDate)) <= 0) {
            // 组装查询条件
            int month = DateUtils.getMonth(tranDate);
            // The period key is "M" plus the month, paired with the year string; genGlMonthBaseNet
            // and getPeriodNo build the same format, so lookups match the rows they create.
            String periodNo = "M" + month;
            String year = String.valueOf(DateUtils.getYear(tranDate));
            // Months with no summary row are skipped, not created; only existing rows have their
            // opening balance shifted.
            MulGlMonthBase glMonthBase = mulGlMonthBaseDao.selectMulGlMonthBase(glPostGroup.getBranch(), glPostGroup.getGlCode(),
                    glPostGroup.getProfitCenter(), glPostGroup.getCompany(), glPostGroup.getBusinessUnit(), periodNo, year);
            if (BusiUtil.isNotNull(glMonthBase)) {
                // 根据总账账户的余额方向，更新期初余额
                if (BusiUtil.isEquals(balanceWay, "C")) {
                    // Credit-direction subject: the credit opening grows by the credit amount
                    // minus the debit amount, for example 500 + 80 - 30 = 550, and the debit side
                    // is written back unchanged.
                    glMonthBase.setBeginBalCr(glMonthBase.getBeginBalCr().add(glPostGroup.getCrReduceAmt())
                            .subtract(glPostGroup.getDrReduceAmt()));
                    glMonthBase.setBeginBalDr(glMonthBase.getBeginBalDr());
                } else if (BusiUtil.isEquals(balanceWay, "D")) {
                    glMonthBase.setBeginBalCr(glMonthBase.getBeginBalCr());
                    glMonthBase.setBeginBalDr(
                            glMonthBase.getBeginBalDr().add(glPostGroup.getDrReduceAmt())
                                    .subtract(glPostGroup.getCrReduceAmt()));
                } else if (BusiUtil.isEquals(balanceWay, "A")) {
                    // Either-side subject: the openings are netted with this post on the debit
                    // side and the magnitude is stored on one side. For example, Dr 100 and Cr 30
                    // with a post of Dr 10 and Cr 200 gives -120, so the row stores Cr 120 and Dr
                    // 0.
                    BigDecimal actualBal = glMonthBase.getBeginBalDr()
                            .subtract(glMonthBase.getBeginBalCr())
                            .add(glPostGroup.getDrReduceAmt())
                            .subtract(glPostGroup.getCrReduceAmt());
                    if (actualBal.compareTo(BigDecimal.ZERO) < 0) {
                        glMonthBase.setBeginBalCr(actualBal.multiply(BigDecimal.valueOf(-1)));
                        glMonthBase.setBeginBalDr(BigDecimal.ZERO);
                    } else {
                        glMonthBase.setBeginBalCr(BigDecimal.ZERO);
                        glMonthBase.setBeginBalDr(actualBal);
                    }
                }
                // Only opening balances change here, and the month's net amounts stay as read. A
                // balance way other than C, D or A still writes the row back unchanged.
                mulGlMonthBaseDao.update("updateMuGlMonthBase", glMonthBase);
            }
            // 查询条件的月份后移1个月，依次更新
            tranDate = DateUtils.addMonths(tranDate, 1);
        }
    }

    /**
     * 更新指定维度期间内月汇总信息
     *
     * @param balanceWay
     * @param glPostGroup
     * @param runDate
     */
    private void genGlMonthBaseNet(String balanceWay, MulGlPost glPostGroup, Date runDate) {
        // The runDate parameter receives the post's transaction date from genMonthBase, so the
        // summary of the transaction month is the row adjusted.
        int month = DateUtils.getMonth(runDate);
        String periodNo = "M" + month;
        String year = String.valueOf(DateUtils.getYear(runDate));
        MulGlMonthBase glMonthBase = mulGlMonthBaseDao.selectMulGlMonthBase(glPostGroup.getBranch(), glPostGroup.getGlCode(),
                glPostGroup.getProfitCenter(), glPostGroup.getCompany(), glPostGroup.getBusinessUnit(), periodNo, year);
        // For an existing row, the post amounts are added to the month's debit and credit net
        // amounts, with null counted as zero; the opening balances are untouched.
        if (BusiUtil.isNotNull(glMonthBase)) {
            // 更新发生额
            glMonthBase.setNetAmtDr(BusiUtil.nvl(glMonthBase.getNetAmtDr(), BigDecimal.ZERO)
                    .add(BusiUtil.nvl(glPostGroup.getDrReduceAmt(), BigDecimal.ZERO)));
            glMonthBase.setNetAmtCr(BusiUtil.nvl(glMonthBase.getNetAmtCr(), BigDecimal.ZERO)
                    .add(BusiUtil.nvl(glPostGroup.getCrReduceAmt(), BigDecimal.ZERO)));
            mulGlMonthBaseDao.update("updateMuGlMonthBase", glMonthBase);
        } else {
            // 指定的会计期间的月汇总数据不存在，则新建会计月份
            MulGlMonthBase glMonthBaseNew = new MulGlMonthBase();
            // 设置主键信息
            glMonthBaseNew.setBranch(glPostGroup.getBranch());
            glMonthBaseNew.setBusinessUnit(glPostGroup.getBusinessUnit());
            glMonthBaseNew.setGlCode(glPostGroup.getGlCode());
            glMonthBaseNew.setProfitCenter(glPostGroup.getProfitCenter());
            glMonthBaseNew.setCompany(glPostGroup.getCompany());
            glMonthBaseNew.setPeriodNo(periodNo);
            glMonthBaseNew.setYear(year);
            // 将上个月的汇总信息的发生额汇总到期初中，作为本次月份的期初，如果不是借贷余额余额，则最后只要一边上的金额即可
            Date lastDate = DateUtils.addMonths(runDate, -1);
            int lastMonth = DateUtils.getMonth(lastDate);
            String lastPeriodNo = "M" + lastMonth;
            String lastyear = String.valueOf(DateUtils.getYear(lastDate));
            MulGlMonthBase lastGlMonthBase = mulGlMonthBaseDao.selectMulGlMonthBase(glPostGroup.getBranch(), glPostGroup.getGlCode(),
                    glPostGroup.getProfitCenter(), glPostGroup.getCompany(), glPostGroup.getBusinessUnit(), lastPeriodNo, lastyear);
            // Without a previous-month row, the new month opens at zero on both sides.
            if (BusiUtil.isNotNull(lastGlMonthBase)) {
                BigDecimal actualBalC = lastGlMonthBase.getNetAmtCr();
                BigDecimal actualBalD = lastGlMonthBase.getNetAmtDr();
                if (BusiUtil.isEquals(balanceWay, "C")) {
                    // Credit-direction subject: for example, a previous opening of Cr 500 with net
                    // Cr 80 and net Dr 30 gives an opening of Cr 550 and Dr 0.
                    glMonthBaseNew.setBeginBalCr(lastGlMonthBase.getBeginBalCr().add(actualBalC).subtract(actualBalD));
                    glMonthBaseNew.setBeginBalDr(BigDecimal.ZERO);
                } else if (BusiUtil.isEquals(balanceWay, "D")) {
                    glMonthBaseNew.setBeginBalCr(BigDecimal.ZERO);
                    glMonthBaseNew.setBeginBalDr(lastGlMonthBase.getBeginBalDr().add(actualBalD).subtract(actualBalC));
                } else if (BusiUtil.isEquals(balanceWay, "A")) {
                    // Same netting rule as in genGlMonthBaseBegin: a negative result goes to the
                    // credit side as a positive value, and a non-negative result goes to the debit
                    // side.
                    BigDecimal actualBal = lastGlMonthBase.getBeginBalDr().subtract(lastGlMonthBase.getBeginBalCr())
                            .add(actualBalD).subtract(actualBalC);
                    if (actualBal.compareTo(BigDecimal.ZERO) < 0) {
                        glMonthBaseNew.setBeginBalCr(actualBal.multiply(BigDecimal.valueOf(-1)));
                        glMonthBaseNew.setBeginBalDr(BigDecimal.ZERO);
                    } else {
                        glMonthBaseNew.setBeginBalCr(BigDecimal.ZERO);
                        glMonthBaseNew.setBeginBalDr(actualBal);
                    }
                }
            } else {
                // 预防为空未初始化的情况
                glMonthBaseNew.setBeginBalDr(BigDecimal.ZERO);
                glMonthBaseNew.setBeginBalCr(BigDecimal.ZERO);
            }

            // Net amounts start at this post's amounts, with null becoming zero.
            glMonthBaseNew.setNetAmtCr(BusiUtil.isNotNull(glPostGroup.getCrReduceAmt()) ? glPostGroup.getCrReduceAmt() : BigDecimal.ZERO);
            glMonthBaseNew.setNetAmtDr(BusiUtil.isNotNull(glPostGroup.getDrReduceAmt()) ? glPostGroup.getDrReduceAmt() : BigDecimal.ZERO);
            mulGlMonthBaseDao.insert(glMonthBaseNew);
        }
    }

    /**
     * 生成总账账户
     *
     * @param mulGlPost 批量作业所需的总账过账数据
     * @param runDate   系统当前日期
     * @return 总账账户当前信息
     */
    public TwoTuple<MulGlAcct, Boolean> genGlAcct(MulGlPost mulGlPost, Date runDate) {
        // 判断总账账户是否存在
        MulGlAcct glAcct = mulGlAcctDao.selectMulGlAcct(mulGlPost.getBranch(), mulGlPost.getGlCode(),
                mulGlPost.getSeqNo(), mulGlPost.getProfitCenter(),
                mulGlPost.getCompany(), mulGlPost.getBusinessUnit(), mulGlPost.getClientNo());

        // Signed movement, debit minus credit; for example, Dr 50 and Cr 20 give 30.
        BigDecimal currentTranAmt = mulGlPost.getDrReduceAmt().subtract(mulGlPost.getCrReduceAmt());
        // 如果总账账户已存在，则更新相应的余额信息，否则新建
        if (BusiUtil.isNotNull(glAcct)) {
            // 累加余额
            glAcct.setActualBal(BusiUtil.nvl(glAcct.getActualBal(), BigDecimal.ZERO).add(currentTranAmt));
            glAcct.setDrActualBal(BusiUtil.nvl(glAcct.getDrActualBal(), BigDecimal.ZERO)
                    .add(mulGlPost.getDrReduceAmt()));
            glAcct.setCrActualBal(BusiUtil.nvl(glAcct.getCrActualBal(), BigDecimal.ZERO)
                    .add(mulGlPost.getCrReduceAmt()));
            // For an existing account, the actual balance grows by the signed movement and each
            // side total by its own amount; the false flag makes genOldGlAcct look for existing
            // history rows.
            mulGlAcctDao.update("update", glAcct);
            return new TwoTuple<>(glAcct, false);
        }
        MulGlAcct openMuGlAcct = new MulGlAcct();

        // 获取总账账户的内部键并设置主键
        openMuGlAcct.setInternalKey(GlSequences.getMulGlAcctInternalKey());
        // The internal key taken from the sequence just above identifies the account; genOldGlAcct
        // later uses it to fetch the account's history rows.
        openMuGlAcct.setBranch(mulGlPost.getBranch());
        openMuGlAcct.setGlCode(mulGlPost.getGlCode());
        openMuGlAcct.setSeqNo(mulGlPost.getSeqNo());
        openMuGlAcct.setProfitCenter(mulGlPost.getProfitCenter());
        openMuGlAcct.setBusinessUnit(mulGlPost.getBusinessUnit());
        openMuGlAcct.setCompany(mulGlPost.getCompany());

        openMuGlAcct.setLastChangeDate(runDate);
        // 设置当前时间
        openMuGlAcct.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        // All opening figures equal this first post: the actual balance and the year-to-date
        // aggregate take the signed movement, and each side takes its own amount.
        openMuGlAcct.setActualBal(currentTranAmt);
        openMuGlAcct.setDrActualBal(mulGlPost.getDrReduceAmt());
        openMuGlAcct.setCrActualBal(mulGlPost.getCrReduceAmt());
        openMuGlAcct.setAggBalYtd(currentTranAmt);

        // 年初至今天数
        openMuGlAcct.setYtdDays(BusiUtil.diffDays(runDate, DateUtils.getYearFirstDate(runDate)) + 1);
        // The year-to-date day count set just above counts the run date itself through the +1.
        mulGlAcctDao.insert(openMuGlAcct);
        // The true flag marks the account as new, so genOldGlAcct inserts history rows instead of
        // searching for them.
        return new TwoTuple<>(openMuGlAcct, true);
    }

    /**
     * 生成历史账，如果表里有数据，就更新，如果表里没有就要创建历史账
     * @param glAcctNowMap 新增的账户余额信息
     * @param glPostGroup  批量作业所需过账数据
     * @param diffDays     系统日期与业务发生日期的相隔天数
     */
    public void genOldGlAcct(TwoTuple<MulGlAcct, Boolean> glAcctNowMap, MulGlPost glPostGroup, Long diffDays) {

        // The same signed movement as in genGlAcct, added to existing history rows.
        BigDecimal currentTranAmt = glPostGroup.getDrReduceAmt().subtract(glPostGroup.getCrReduceAmt());
        //交易日期
        Date tranDate = glPostGroup.getTranDate();
        //是否是新增的账户
        boolean isNewAcct = glAcctNowMap.second;
        // This account already includes the current post, so every copy made from it carries the
        // post's effect.
        MulGlAcct glAcctNow = glAcctNowMap.first;
        //如果是新增的账户，按天生成历史账
        if (isNewAcct) {
            // Covers the days from the transaction date up to the day before the run date; for
            // example, a transaction on the 1st with diffDays 3 gives backup dates of the 1st, 2nd
            // and 3rd.
            for (int i = 0; i < diffDays; i++) {
                Date theDate = DateUtils.addDays(tranDate, i);
                // Each day gets a fresh copy of the current account, so every backdated day shows
                // today's balance, with its backup date, period and timestamp overwritten.
                MulGlAcctHist glAcctHist = MulGlAcctToMulGlAcctHistConvert.INSTANCE.to(glAcctNow);
                // 从账户拷贝来的，备份日期随之改变
                glAcctHist.setBackupDate(theDate);
                glAcctHist.setPeriodNo(getPeriodNo(theDate));
                glAcctHist.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                this.mulGlAcctHistDao.insert(glAcctHist);
            }

        } else {
            //找到一个多维度账户所有的历史账户
            List<MulGlAcctHist> glAccthist = this.mulGlAcctHistDao.selectOldAcct(glAcctNow.getInternalKey(),
                    glPostGroup.getTranDate(), glPostGroup.getBranch());
            // 存在历史账数据 更新/插入
            if (BusiUtil.isNotNull(glAccthist)) {
                // 按备份日期分组
                Map<Date, List<MulGlAcctHist>> histMap = glAccthist.stream().collect(Collectors.groupingBy(e -> e.getBackupDate()));
                //循环更新历史账
                for (int i = 0; i < diffDays; i++) {
                    // History grouped by backup date lets each day in the range be checked: days
                    // that have rows get the movement added, and missing days get a copy of the
                    // current account.
                    Date theDate = DateUtils.addDays(tranDate, i);
                    List<MulGlAcctHist> glAcctHists = histMap.get(theDate);
                    //如果这一天存在历史账数据，则更新
                    if (BusiUtil.isNotNull(glAcctHists) && !glAcctHists.isEmpty()) {
                        for (MulGlAcctHist glAcctHist : glAcctHists) {
                            // Every row found for the day is adjusted, with null fields counting
                            // as zero; the year-to-date aggregate moves by the same signed amount
                            // as the balance.
                            glAcctHist.setActualBal(BusiUtil.nvl(glAcctHist.getActualBal(), BigDecimal.ZERO)
                                    .add(currentTranAmt));
                            glAcctHist.setDrActualBal(BusiUtil.nvl(glAcctHist.getDrActualBal(), BigDecimal.ZERO)
                                    .add(glPostGroup.getDrReduceAmt()));
                            glAcctHist.setCrActualBal(BusiUtil.nvl(glAcctHist.getCrActualBal(), BigDecimal.ZERO)
                                    .add(glPostGroup.getCrReduceAmt()));
                            glAcctHist.setAggBalYtd(BusiUtil.nvl(glAcctHist.getAggBalYtd(), BigDecimal.ZERO)
                                    .add(currentTranAmt));
                            this.mulGlAcctHistDao.updateOldAcct(glAcctHist);
                        }
                        //如果不存在，插入到历史账表
                    } else {
                        // A missing day is filled from the current account, with its backup date
                        // and period set to that day.
                        MulGlAcctHist theglAcctHist = MulGlAcctToMulGlAcctHistConvert.INSTANCE.to(glAcctNow);
                        theglAcctHist.setBackupDate(theDate);
                        theglAcctHist.setPeriodNo(getPeriodNo(theDate));
                        mulGlAcctHistDao.insert(theglAcctHist);
                    }
                }
            } else {
                // 不存在历史账数据，新增历史账数据
                for (int i = 0; i < diffDays; i++) {
                    // When the account has no history at all, a copy of the current account is
                    // inserted for each day of the range.
                    Date theDate = DateUtils.addDays(tranDate, i);
                    MulGlAcctHist glAcctHist = MulGlAcctToMulGlAcctHistConvert.INSTANCE.to(glAcctNow);
                    glAcctHist.setBackupDate(theDate);
                    glAcctHist.setPeriodNo(getPeriodNo(theDate));
                    mulGlAcctHistDao.insert(glAcctHist);
                }
            }
        }
    }

    /**
     * 将月汇总月份转换为String
     * @param tranDate
     * @return String
     */
    private String getPeriodNo(Date tranDate) {
        // The period key ignores the year, so any date in a given month yields "M" followed by
        // that month's number.
        int month = DateUtils.getMonth(tranDate);
        String periodNo = "M" + month;
        return periodNo;
    }

}
