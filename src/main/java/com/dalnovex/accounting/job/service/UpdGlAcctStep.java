/*
 * Runs an end-of-day batch step that posts grouped ledger movements into general ledger accounts,
 * their daily history snapshots and monthly balance rows. Each chunk item supplies a branch, and
 * updGlAcct loads that branch's post groups for the day before the next run date. For each group,
 * genGlAcct updates or opens the account and adds the group amount. If the group's transaction
 * date is earlier, genOldGlAcct then backfills history rows for the days in between. Merged copies
 * of the groups then drive genMonthBase, and the status changes are batch-written last. glStor is
 * shared throughout: it supplies the GlSystem dates and period number, and the subject map keyed
 * by GL code whose balance way (C, D or A) decides which side holds a balance.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.convert.GlAcctToGlAcctHistConvert;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlAcctHist;
import com.dalnovex.accounting.dbmodel.GlAcctOpen;
import com.dalnovex.accounting.dbmodel.GlMonthBase;
import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlMonthBaseDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlAcctManager;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.StepContext;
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
 * @description 更新总账账户
 */
@Service("updGlAcctStep")
public class UpdGlAcctStep extends BaseSegmentStep<GlPostGroup, GlPostGroup> {

    private static final Logger log = LoggerFactory.getLogger(UpdGlAcctStep.class);

    /**
     * Source of the GlSystem (run date, next run date, period number) and of the subject map used
     * by every balance-side decision below.
     */
    @Resource
    private GlStor glStor;

    /**
     * Reads the post groups of one branch and date, and batch-writes their updated status at the
     * end of updGlAcct.
     */
    @Resource
    private GlPostGroupDao glPostGroupDao;

    /**
     * Reads, inserts and updates monthly rows keyed by branch, currency, GL code, profit center,
     * company, period, year, system id and year-first date.
     */
    @Resource
    private GlMonthBaseDao glMonthBaseDao;

    /**
     * Finds an existing account by its composite key and persists its updated balances.
     */
    @Resource
    private GlAcctDao glAcctDao;
    
    /**
     * Reads backup dates and an account's history rows, inserts new snapshots and updates existing
     * ones.
     */
    @Resource
    private GlAcctHistDao glAcctHistDao;

    /**
     * Opens new accounts and records reactivation or activation on the account-open record.
     */
    @Resource
    private GlAcctManager glAcctManager;

    /**
     * 重写writeChunk方法
     * 
     * @description
     * @param stepContext 总账日终配置内容对象
     * @param item 自定义泛型
     */
    public void writeChunk(StepContext stepContext, List<GlPostGroup> item) {
        // 获取总账日期参照内容对象
        GlSystem glSystem = glStor.getGlSystem();
        // 获取当前运行日期
        glSystem.getRunDate();
        // 获取下批运行日期
        Date nextRunDate = glSystem.getNextRunDate();
        // nextRunDate推算上一天日期
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
        // 获取期间编号
        String periodNo = glSystem.getPeriodNo();
        // Only the branch of each chunk item is used. If two items carry the same branch,
        // updGlAcct runs once per item, because nothing here removes duplicates.
        for (GlPostGroup glPostGroup : item) {
            // 获取机构
            String branch = glPostGroup.getBranch();
            // The date passed on is the day before nextRunDate, not the GlSystem run date. Every
            // query, balance and status change below is dated by it.
            updGlAcct(lastNextRunDate, periodNo, branch);
        }
    }

    /**
     * @description gl_acct
     * @param runDate 下批运行日期
     * @param periodNo 期间编号
     * @param branch 机构
     */
    public void updGlAcct(Date runDate, String periodNo, String branch) {
        // The keys "runDate" and "branch" are the named parameters read by the
        // getGlPostGroupByBranch statement.
        Map<String, Object> param = new HashMap<>(1);
        param.put("runDate", runDate);
        param.put("branch", branch);
        // GlPostGroup查询操作获得
        List<GlPostGroup> glPostGroups = glPostGroupDao.selectList("getGlPostGroupByBranch", param);
        // 判断GlPostGroup是否为空
        if (BusiUtil.isNull(glPostGroups)) {
            // With no groups, nothing is written for this branch: no accounts, no history, no
            // month rows and no status update.
            return;
        }

        // 返回记账科目Map形式
        Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
        // 遍历来更新账户列表
        for (GlPostGroup glPostGroup : glPostGroups) {
            // 处理过渡性业务账户
            TwoTuple<GlAcct, Boolean> glAcctNow = genGlAcct(glPostGroup, runDate, acSubjectMap, periodNo);
            // 获取历史数据的天数
            long diffDays = DateUtils.diffDays(runDate, glPostGroup.getTranDate());
            // Only a positive day difference triggers history backfill. A zero or negative
            // difference leaves the history untouched. For example, a difference of 3 walks
            // tranDate, tranDate+1 and tranDate+2 in genOldGlAcct.
            if (diffDays > 0) {
                // The tuple carries the account just updated or opened and whether it was newly
                // opened. The history rows copy balances from this already-updated account, so
                // genGlAcct must run first.
                genOldGlAcct(glAcctNow, glPostGroup, acSubjectMap, diffDays);
            }
            // 设置状态为P（已更新该账户）
            glPostGroup.setStatus("P");
        }

        // The month rows are built from merged copies, so the statuses set above stay on the
        // original objects. Those statuses are persisted only by the batch update after all month
        // work. An exception from genMonthBase therefore leaves the statuses unwritten for this
        // branch.
        List<GlPostGroup> glPostGroupTwo = getGroupPost(glPostGroups);
        // Each merged group updates its own period's row and, when its month precedes the run
        // month, the opening balances of every later month up to the run month.
        for (GlPostGroup glPostGroup : glPostGroupTwo) {
            // 生成月数据
            genMonthBase(acSubjectMap, glPostGroup, runDate);
        }
        // 批量更新
        glPostGroupDao.updateAddBatch(glPostGroups);
    }

    /**
     * 月数据gl_month_base
     * 
     * @param acSubjectMap 总账参照map
     * @param glPostGroup 账户数据对象
     * @param runDate 下批运行日期
     */
    private void genMonthBase(Map<String, GlSubject> acSubjectMap, GlPostGroup glPostGroup, Date runDate) {
        // 获取总账参照场景代码
        GlSubject glSubject = acSubjectMap.get(glPostGroup.getGlCode());
        // 是否符合对应条件
        if (BusiUtil.isNull(glSubject)) {
            // 抛出异常
            throw Exceptions.createException("SERVICE0032", glPostGroup.getGlCode());
        }
        // 借贷方向
        String balanceWay = glSubject.getBalanceWay();
        // 设置交易日期
        Date tranDate = glPostGroup.getTranDate();
        // 处理本月最新数据
        genGlMonthBaseNet(balanceWay, glPostGroup, tranDate);
        // Comparing month-end dates compares calendar months regardless of day. For example, a
        // tranDate in month 3 with runDate in month 5 carries the movement into months 4 and 5.
        // Equal months skip the carry-forward.
        if (DateUtils.getMonthLastDay(tranDate).compareTo(DateUtils.getMonthLastDay(runDate)) < 0) {
            // 不是所在交易日，以次月为起点，则生成所有数据统计表数据
            genGlMonthBaseBegin(balanceWay, glPostGroup, tranDate, runDate);
        }
    }

    /**
     * 处理交易日所在期间的数据统计表数据
     * 
     * @description
     * @param balanceWay
     * @param glPostGroup
     * @param tranDate
     */
    @SuppressWarnings("null")
    private void genGlMonthBaseNet(String balanceWay, GlPostGroup glPostGroup, Date tranDate) {
        // 获取期间编号
        String periodNo = glPostGroup.getPeriodNo();
        // 获取年份
        String year = String.valueOf(DateUtils.getYear(tranDate));
        // 所在交易日年份的第一天	
        Date yearFirst = DateUtils.getYearFirstDate(tranDate);
        // The period number comes from the group itself, while the year and the year-first date
        // come from tranDate. A new row below stores the same key values so the next lookup finds
        // it.
        GlMonthBase glMonthBase = glMonthBaseDao.selectGlMonthBase(glPostGroup.getBranch(), glPostGroup.getCcy(),
            glPostGroup.getGlCode(), glPostGroup.getProfitCenter(), glPostGroup.getCompany(), periodNo, year,
            glPostGroup.getSystemId(), yearFirst);
        // 数据统计表不为空则更新本方的净值
        if (BusiUtil.isNotNull(glMonthBase)) {
            // Adds the group's debit and credit amounts to the row's net amounts, with null
            // treated as zero on both sides. Opening balances stay as they are, because they hold
            // only what preceded this period.
            glMonthBase.setNetAmtDr(BusiUtil.nvl(glMonthBase.getNetAmtDr(), BigDecimal.ZERO)
                .add(BusiUtil.nvl(glPostGroup.getDrTranAmt(), BigDecimal.ZERO)));
            glMonthBase.setNetAmtCr(BusiUtil.nvl(glMonthBase.getNetAmtCr(), BigDecimal.ZERO)
                .add(BusiUtil.nvl(glPostGroup.getCrTranAmt(), BigDecimal.ZERO)));
            // The named statement "updateBatch" is used even though a single row is written.
            glMonthBaseDao.update("updateBatch", glMonthBase);
        } else {
            // 数据统计表，没有对应
            GlMonthBase glMonthBaseNew = new GlMonthBase();
            // These identity fields mirror the select arguments above, so later groups with the
            // same key accumulate into this row instead of inserting another.
            glMonthBaseNew.setBranch(glPostGroup.getBranch());
            glMonthBaseNew.setCcy(glPostGroup.getCcy());
            glMonthBaseNew.setGlCode(glPostGroup.getGlCode());
            glMonthBaseNew.setProfitCenter(glPostGroup.getProfitCenter());
            glMonthBaseNew.setCompany(glPostGroup.getCompany());
            glMonthBaseNew.setPeriodNo(periodNo);
            // 年份
            glMonthBaseNew.setYear(year);
            glMonthBaseNew.setSystemId(glPostGroup.getSystemId());
            // 所在交易日年份的第一天
            glMonthBaseNew.setTranDate(yearFirst);
            // 获取上期期间编号
            String lastPeriodNo = null;
            // 获取上期年份
            String lastyear = null;
            // Periods chain back as follows: YM to M12 of the same year, M1 to YM of the previous
            // year, and any other period to the calendar month before tranDate.
            // For example, a tranDate in May gives "M4" of the same year. The else branch reads
            // the month from tranDate, not from the group's period number.
            if (BusiUtil.isEquals(glPostGroup.getPeriodNo(), "YM")) {
                // lastPeriodNo取逻辑上的M12
                lastPeriodNo = "M12";
                // lastyear取本年
                lastyear = year;
            } else if (BusiUtil.isEquals(glPostGroup.getPeriodNo(), "M1")) {
                // 上一期间逻辑上是YM
                lastPeriodNo = "YM";
                // 取上年
                lastyear = String.valueOf(DateUtils.getYear(DateUtils.getLastDay(yearFirst)));
            } else {
                // 获取上月
                Date lastDate = DateUtils.addMonths(tranDate, -1);
                // 获取上月的月份
                int lastMonth = DateUtils.getMonth(lastDate);
                // 获取上期编号M（月份）
                lastPeriodNo = "M" + lastMonth;
                // The year comes from the shifted date, so a tranDate in month 1 whose group
                // period is neither M1 nor YM chains to M12 of the previous year.
                lastyear = String.valueOf(DateUtils.getYear(lastDate));
            }
            // For the year-first argument, the same year keeps yearFirst. Otherwise the last day
            // before yearFirst belongs to the previous year, and that year's first day is used,
            // matching how previous-year rows were keyed.
            GlMonthBase lastGlMonthBase = glMonthBaseDao.selectGlMonthBase(glPostGroup.getBranch(), 
            glPostGroup.getCcy(), glPostGroup.getGlCode(), glPostGroup.getProfitCenter(),
            glPostGroup.getCompany(), lastPeriodNo, lastyear, glPostGroup.getSystemId(),
            BusiUtil.isEquals(lastyear, year) ? yearFirst : DateUtils.getYearFirstDate(DateUtils.getLastDay(yearFirst)));
            // The opening balance of the new period is the previous period's opening balance plus
            // its net movement on the subject's balance side.
            if (BusiUtil.isNotNull(lastGlMonthBase)) {
                BigDecimal actualBalC = lastGlMonthBase.getNetAmtCr();
                BigDecimal actualBalD = lastGlMonthBase.getNetAmtDr();
                // For a credit subject, a previous row with beginBalCr 100, netAmtCr 30 and
                // netAmtDr 10 gives beginBalCr 120 and beginBalDr 0. This branch and the D branch
                // read the previous row's values without null defaults, so each must be non-null.
                // A balance way other than C, D or A leaves both opening balances unset.
                if (BusiUtil.isEquals(balanceWay, "C")) {
                    // 设置本月贷方初期数=上月初期数+净值差
                    glMonthBaseNew.setBeginBalCr(lastGlMonthBase.getBeginBalCr().add(actualBalC).subtract(actualBalD));
                    // 本月初期借方数= 0
                    glMonthBaseNew.setBeginBalDr(BigDecimal.ZERO);
                } else if (BusiUtil.isEquals(balanceWay, "D")) {
                    // 本月初期贷方数= 0
                    glMonthBaseNew.setBeginBalCr(BigDecimal.ZERO);
                    // 设置本月借方初期数=上月初期数+净值差
                    glMonthBaseNew.setBeginBalDr(lastGlMonthBase.getBeginBalDr().add(actualBalD).subtract(actualBalC));
                } else if (BusiUtil.isEquals(balanceWay, "A")) { //  平衡科目
                    // 上月初期差额+净值差
                    BigDecimal actualBal = BusiUtil.nvl(lastGlMonthBase.getBeginBalDr(), BigDecimal.ZERO)
                        .subtract(BusiUtil.nvl(lastGlMonthBase.getBeginBalCr(), BigDecimal.ZERO))
                        .add(actualBalD).subtract(actualBalC);
                    // 小于说明贷方大
                    if (actualBal.compareTo(BigDecimal.ZERO) < 0) {
                        // Negating puts the credit excess on the credit side as a positive value.
                        // For example, previous beginDr 50, beginCr 0, netDr 10 and netCr 80 give
                        // -20, stored as beginBalCr 20 and beginBalDr 0.
                        glMonthBaseNew.setBeginBalCr(actualBal.multiply(BigDecimal.valueOf(-1)));
                        // 借方数 = 零
                        glMonthBaseNew.setBeginBalDr(BigDecimal.ZERO);
                    } else {
                        // 貸方数=0,借方数=差额
                        glMonthBaseNew.setBeginBalCr(BigDecimal.ZERO);
                        // A zero difference lands here, so a balanced position is stored as 0 on
                        // both sides.
                        glMonthBaseNew.setBeginBalDr(actualBal);
                    }
                }
            } else {
                // 数据统计表为空，初期数为零
                glMonthBaseNew.setBeginBalDr(BigDecimal.ZERO);
                // With no row for the previous period, the period starts from zero on both sides,
                // and only this group's movement appears in the net amounts.
                glMonthBaseNew.setBeginBalCr(BigDecimal.ZERO);
            }
            // 设置贷方金额
            glMonthBaseNew.setNetAmtCr(
                BusiUtil.isNotNull(glPostGroup.getCrTranAmt()) ? glPostGroup.getCrTranAmt() : BigDecimal.ZERO);
            // 设置借方金额
            glMonthBaseNew.setNetAmtDr(
                BusiUtil.isNotNull(glPostGroup.getDrTranAmt()) ? glPostGroup.getDrTranAmt() : BigDecimal.ZERO);
            // A new row starts with the group's movement as its net amounts. Later groups for the
            // same key go through the update branch above.
            glMonthBaseDao.insert(glMonthBaseNew);
        }
    }

    /**
     * 以次月为起点，则生成所有数据统计表数据（循环）
     * 
     * @description
     * @param balanceWay 借贷方向
     * @param glPostGroup 账户数据对象
     * @param tranDate 交易日期
     * @param runDate 下批运行日期
     */

    private void genGlMonthBaseBegin(String balanceWay, GlPostGroup glPostGroup, Date tranDate, Date runDate) {
        // 获取交易日期的下一月
        tranDate = DateUtils.addMonths(tranDate, 1);
        // Starts from the month after tranDate and runs through runDate's month inclusive. Here
        // the period is always "M" plus the month, never YM. For example, tranDate in month 11 and
        // runDate in month 2 of the next year visit M12, then M1 and M2 of the new year.
        while (DateUtils.getMonthLastDay(tranDate).compareTo(DateUtils.getMonthLastDay(runDate)) <= 0) {
            // 获取月份
            int month = DateUtils.getMonth(tranDate);
            // 获取所在交易日的期间（如M6）
            String periodNo = "M" + month;
            // 获取所在交易日的的年份
            String year = String.valueOf(DateUtils.getYear(tranDate));
            // Recomputed on each pass so that, after crossing a year end, lookups and inserts use
            // the new year and its first day.
            Date yearFirst = DateUtils.getYearFirstDate(tranDate);
            // Each later month is looked up by the same key fields as in genGlMonthBaseNet, except
            // that the period and year are those of the month being visited.
            GlMonthBase glMonthBase = glMonthBaseDao.selectGlMonthBase(glPostGroup.getBranch(), 
            glPostGroup.getCcy(), glPostGroup.getGlCode(), glPostGroup.getProfitCenter(),
            glPostGroup.getCompany(), periodNo, year, glPostGroup.getSystemId(), yearFirst);
            // Records whether the row was created here, so it is inserted rather than updated
            // after the balance adjustment.
            boolean flag = false;
            if (BusiUtil.isNull(glMonthBase)) {
                // A missing later month is created with zero values, so the arithmetic below has
                // no null operands.
                flag = true;
                // 没有该统计信息，则创建
                glMonthBase = new GlMonthBase();
                glMonthBase.setBranch(glPostGroup.getBranch());
                glMonthBase.setCcy(glPostGroup.getCcy());
                glMonthBase.setGlCode(glPostGroup.getGlCode());
                glMonthBase.setProfitCenter(glPostGroup.getProfitCenter());
                glMonthBase.setCompany(glPostGroup.getCompany());
                // 期间编号
                glMonthBase.setPeriodNo(periodNo);
                glMonthBase.setYear(year);
                // 期初+借方净值+贷方净值
                glMonthBase.setBeginBalDr(BigDecimal.ZERO);
                glMonthBase.setBeginBalCr(BigDecimal.ZERO);
                // Net amounts of later months stay zero: the carry-forward touches only opening
                // balances.
                glMonthBase.setNetAmtDr(BigDecimal.ZERO);
                glMonthBase.setNetAmtCr(BigDecimal.ZERO);
                // 总账参照场景代码
                glMonthBase.setSystemId(glPostGroup.getSystemId());
                // 交易日期年初第一天
                glMonthBase.setTranDate(yearFirst);
            }
            // For credit subjects, the group's credit minus debit shifts the credit opening
            // balance. For example, cr 100 and dr 40 raise beginBalCr by 60. On an existing row,
            // beginBalCr must be non-null.
            if (BusiUtil.isEquals(balanceWay, "C")) {
                glMonthBase.setBeginBalCr(glMonthBase.getBeginBalCr()
                    .add(BusiUtil.nvl(glPostGroup.getCrTranAmt(), BigDecimal.ZERO))
                    .subtract(BusiUtil.nvl(glPostGroup.getDrTranAmt(), BigDecimal.ZERO)));
                glMonthBase.setBeginBalDr(glMonthBase.getBeginBalDr());
            } else if (BusiUtil.isEquals(balanceWay, "D")) {
                // For debit subjects, the group's debit minus credit shifts the debit opening
                // balance, and the credit side keeps its value.
                glMonthBase.setBeginBalCr(glMonthBase.getBeginBalCr());
                glMonthBase.setBeginBalDr(
                    glMonthBase.getBeginBalDr().add(BusiUtil.nvl(glPostGroup.getDrTranAmt(), BigDecimal.ZERO))
                        .subtract(BusiUtil.nvl(glPostGroup.getCrTranAmt(), BigDecimal.ZERO)));
            } else if (BusiUtil.isEquals(balanceWay, "A")) {
                // For balance subjects, the net debit position is recomputed from both opening
                // sides plus the movement, then split by sign exactly as in genGlMonthBaseNet. A
                // balance way other than C, D or A leaves the row unchanged before it is written.
                BigDecimal actualBal = glMonthBase.getBeginBalDr().subtract(glMonthBase.getBeginBalCr())
                    .add(BusiUtil.nvl(glPostGroup.getDrTranAmt(), BigDecimal.ZERO))
                    .subtract(BusiUtil.nvl(glPostGroup.getCrTranAmt(), BigDecimal.ZERO));
                if (actualBal.compareTo(BigDecimal.ZERO) < 0) {
                    glMonthBase.setBeginBalCr(actualBal.multiply(BigDecimal.valueOf(-1)));
                    glMonthBase.setBeginBalDr(BigDecimal.ZERO);
                } else {
                    glMonthBase.setBeginBalCr(BigDecimal.ZERO);
                    glMonthBase.setBeginBalDr(actualBal);
                }
            }
            // The flag chooses insert for rows created in this pass and the "updateBatch"
            // statement for rows that were found.
            if (flag) {
                glMonthBaseDao.insert(glMonthBase);
            } else {
                glMonthBaseDao.update("updateBatch", glMonthBase);
            }
            // Advancing last keeps the loop condition on the next month. The loop ends once the
            // month passes runDate's month.
            tranDate = DateUtils.addMonths(tranDate, 1);
        }
    }

    /**
     * Merges groups whose key fields all match, summing amounts and counts into new objects so the
     * originals, which are batch-updated later, keep their own values. Status is not copied. The
     * result order follows HashMap iteration and is unspecified.
     */
    private List<GlPostGroup> getGroupPost(List<GlPostGroup> glPostGroupList) {
        if (BusiUtil.isNull(glPostGroupList)) {
            return new ArrayList<GlPostGroup>();
        }
        Map<String, GlPostGroup> postGroupMap = new HashMap<>();
        for (GlPostGroup post : glPostGroupList) {
            // The key concatenates the fields' string forms with no separator. A null field
            // contributes the text "null", so two groups with null in the same field still merge.
            String key = post.getBranch() + post.getCcy() + post.getClientNo() + post.getGlCode()
                + post.getProfitCenter() + post.getSeqNo() + post.getCompany() + post.getTranDate()
                + post.getGroupClient() + post.getSystemId() + post.getPeriodNo()  ;
            GlPostGroup postGroup = postGroupMap.get(key);
            if (BusiUtil.isNotNull(postGroup)) {
                // Amount is added without a null default and must be non-null on both groups. The
                // transaction amounts below treat null as zero.
                postGroup.setAmount(postGroup.getAmount().add(post.getAmount()));
                postGroup.setCrTranAmt(BusiUtil.nvl(postGroup.getCrTranAmt(), BigDecimal.ZERO)
                    .add(BusiUtil.nvl(post.getCrTranAmt(), BigDecimal.ZERO)));
                postGroup.setDrTranAmt(BusiUtil.nvl(postGroup.getDrTranAmt(), BigDecimal.ZERO)
                    .add(BusiUtil.nvl(post.getDrTranAmt(), BigDecimal.ZERO)));
                // Counts are summed directly, so a merged group carries the total debit and credit
                // transaction counts of every original with that key.
                postGroup.setCrTranCount(postGroup.getCrTranCount() + post.getCrTranCount());
                postGroup.setDrTranCount(postGroup.getDrTranCount() + post.getDrTranCount());
            } else {
                // The first group seen for a key is copied field by field, not stored itself, so
                // later additions never change an object from glPostGroups.
                postGroup = new GlPostGroup();
                postGroup.setBranch(post.getBranch());
                postGroup.setCcy(post.getCcy());
                postGroup.setClientNo(post.getClientNo());
                postGroup.setGlCode(post.getGlCode());
                postGroup.setProfitCenter(post.getProfitCenter());
                postGroup.setSeqNo(post.getSeqNo());
                postGroup.setCompany(post.getCompany());
                postGroup.setDrTranCount(post.getDrTranCount());
                postGroup.setCrTranCount(post.getCrTranCount());
                postGroup.setDrTranAmt(post.getDrTranAmt());
                postGroup.setCrTranAmt(post.getCrTranAmt());
                postGroup.setAmount(post.getAmount());
                postGroup.setTranDate(post.getTranDate());
                postGroup.setGroupClient(post.getGroupClient());
                postGroup.setSystemId(post.getSystemId());
                postGroup.setPeriodNo(post.getPeriodNo());
                postGroupMap.put(key, postGroup);
            }
        }
        List<GlPostGroup> postgroupList = new ArrayList<>();
        postGroupMap.forEach((key, postGroup) -> {
            postgroupList.add(postGroup);
        });
        // Returns an empty list for null or empty input, otherwise one entry per distinct key.
        return postgroupList;
    }

    /**
     * 处理过渡性业务账户
     * 
     * @description
     * @param glPostGroup 账户数据对象
     * @param runDate 下批运行日期
     * @param acSubjectMap 总账参照map
     * @param periodNo 期间编号
     * @return
     */
    public TwoTuple<GlAcct, Boolean> genGlAcct(GlPostGroup glPostGroup, Date runDate,
        Map<String, GlSubject> acSubjectMap, String periodNo) {
        // 从过渡性业务账户表中查询参与当前交易的账户记录
        GlAcct glAcct = glAcctDao.selectAcctWithSystem(glPostGroup.getBranch(), glPostGroup.getCcy(),
            glPostGroup.getClientNo(), glPostGroup.getGlCode(), glPostGroup.getProfitCenter(), glPostGroup.getSeqNo(),
            glPostGroup.getCompany(), glPostGroup.getGroupClient(), glPostGroup.getSystemId());
        // 根据当前账户号码查询账户顶定义的核算主体代码
        GlSubject glSubject = acSubjectMap.get(glPostGroup.getGlCode());
        // The subject is required before any write. A missing GL code fails with COMMON0001 and
        // leaves the account untouched.
        if (BusiUtil.isNull(glSubject)) {
            throw Exceptions.createException("COMMON0001", glPostGroup.getGlCode());
        }
        // 参与交易的账户记录存在
        if (BusiUtil.isNotNull(glAcct)) {
            // ActualBal累加POST_GROUP中的Amount
            glAcct.setActualBal(
                BusiUtil.nvl(glAcct.getActualBal(), BigDecimal.ZERO).add(glPostGroup.getAmount()));
            // 通过核算主体的借贷方向=C（贷方）D（借方）A(平衡)来设置借贷方实际余额
            setCrDrActualBal(glAcct, glSubject);
            // A closed account is reopened: its close date is cleared, and the open record is
            // flagged "R" with the run date as its change date.
            if (BusiUtil.isEquals(glAcct.getAcctStatus(), "C")) { // 账户状态:N-未激活、A-激活、B-暂停使用、C-关闭、R-再激活
                glAcct.setAcctCloseDate(null);
                // 账户开户信息
                GlAcctOpen glAcctOpenC = new GlAcctOpen();
                glAcctOpenC.setReActivateFlag("R");
                glAcctOpenC.setTranDate(runDate);
                glAcctOpenC.setAcctCloseDate(null);
                glAcctOpenC.setOnlineBatch("N");
                glAcctOpenC.setLastChangeDate(runDate);
                glAcctOpenC.setInternalKey(glAcct.getInternalKey());
                glAcctManager.updAcctOpen(glAcctOpenC);
            } else if (BusiUtil.isEquals(glAcct.getAcctStatus(), "N")) {
                // A not-yet-activated account gets an open record flagged "A". Other statuses
                // write no open record.
                GlAcctOpen glAcctOpenN = new GlAcctOpen();
                glAcctOpenN.setReActivateFlag("A");
                glAcctOpenN.setTranDate(runDate);
                glAcctOpenN.setOnlineBatch("N");
                glAcctOpenN.setLastChangeDate(runDate);
                glAcctOpenN.setInternalKey(glAcct.getInternalKey());
                glAcctManager.updAcctOpen(glAcctOpenN);
            }
            // 对ACCT_STATUS,LAST_CHANGE_DATE赋值
            glAcct.setAcctStatus("A");
            // Whatever its prior status, the account leaves this method with status "A" and
            // runDate as its last change date.
            glAcct.setLastChangeDate(runDate);
            // 如果账户表中存储的初次交易日期晚于参与当前交易POST_GROUP中的交易日期，则对表中的该字段重新赋值
            if (glAcct.getAcctOpenDate().compareTo(glPostGroup.getTranDate()) > 0) {
                // Moves the open date earlier when the group's transaction date precedes it. A
                // later or equal date leaves it unchanged. The stored open date must be non-null
                // for this comparison.
                glAcct.setAcctOpenDate(glPostGroup.getTranDate());
            }
            // 设置参数中的期间编号
            glAcct.setPeriodNo(periodNo);
            // 更新记录到表中
            glAcctDao.updateGlAcct(glAcct);
            // 返回账户数据对象,false
            return new TwoTuple<>(glAcct, false);
        } else {
            // 如果从选择表中没找到相应记录
            // 新建账账户数据对象，插入表中
            GlAcct openGlAcct = new GlAcct();

            // 账户状态
            openGlAcct.setAcctStatus("A");
            // A new account takes its identity from the group, with profit center "99" when the
            // group has none. Its open, first-transaction and last-change dates are all the
            // group's tranDate.
            openGlAcct.setBranch(glPostGroup.getBranch());
            // 币种
            openGlAcct.setCcy(glPostGroup.getCcy());
            // 客户号
            openGlAcct.setClientNo(glPostGroup.getClientNo());
            // 总账代码
            openGlAcct.setGlCode(glPostGroup.getGlCode());
            // 利润中心
            openGlAcct.setProfitCenter((String) BusiUtil.nvl(glPostGroup.getProfitCenter(), "99"));
            // 序号
            openGlAcct.setSeqNo(glPostGroup.getSeqNo());
            // 账户开户日期
            openGlAcct.setAcctOpenDate(glPostGroup.getTranDate());
            // 初次交易日期
            openGlAcct.setOpenTranDate(glPostGroup.getTranDate());
            // 最后更新日期
            openGlAcct.setLastChangeDate(glPostGroup.getTranDate());
            // 操作用户
            openGlAcct.setUserId("EOD_JOB");
            // 公司代码
            openGlAcct.setCompany(glPostGroup.getCompany());
            // 总账参照场景代码
            openGlAcct.setSystemId(glPostGroup.getSystemId());
            // 账户所属集团
            openGlAcct.setGroupClient(glPostGroup.getGroupClient());
            // 期间编号
            openGlAcct.setPeriodNo(periodNo);
            if (BusiUtil.isNotNull(glSubject)) {
                // 账户名称
                openGlAcct.setAcctName(glSubject.getSubjectDesc());
                // 人工账户
                openGlAcct.setManualAccount(glSubject.getManualAccount());
                // Od额度
                openGlAcct.setOdFacility(glSubject.getOdFacility());
            }
            // 实际余额
            openGlAcct.setActualBal(glPostGroup.getAmount());
            // 通过核算主体的借贷方向=C（贷方）D（借方）A(平衡)来设置借贷方实际余额
            setCrDrActualBal(openGlAcct, glSubject);
            // YTD累计值
            openGlAcct.setAggBalYtd(BigDecimal.ZERO);
            // ytd天数
            openGlAcct.setYtdDays(BusiUtil.diffDays(runDate, DateUtils.getYearFirstDate(runDate)) + 1);
            // The manager persists the account and returns the stored instance. The true flag
            // sends genOldGlAcct down its new-account path.
            GlAcct insertGlAcct = glAcctManager.openGlAcct(openGlAcct, "EOD_JOB");
            return new TwoTuple<>(insertGlAcct, true);
        }
    }

    /**
     * 通过核算主体的借贷方向来设置借贷方实际余额
     * 
     * @param glAcct
     * @param glSubject
     */
    private void setCrDrActualBal(GlAcct glAcct, GlSubject glSubject) {
        // Null balances are normalised to zero first, so the compare and negate calls below never
        // see null.
        glAcct.setActualBal(BusiUtil.nvl(glAcct.getActualBal(), BigDecimal.ZERO));
        glAcct.setDrActualBal(BusiUtil.nvl(glAcct.getDrActualBal(), BigDecimal.ZERO));
        glAcct.setCrActualBal(BusiUtil.nvl(glAcct.getCrActualBal(), BigDecimal.ZERO));
        // 是借方
        if (BusiUtil.isEquals(glSubject.getBalanceWay(), "D")) {
            // For debit subjects, the signed balance is shown as-is on the debit side.
            glAcct.setDrActualBal(glAcct.getActualBal());    // 借方实际余额等于实际余额
            glAcct.setCrActualBal(BigDecimal.ZERO);   // 贷方实际余额等于零
        } else if (BusiUtil.isEquals(glSubject.getBalanceWay(), "C")) {
            // 是贷方
            glAcct.setDrActualBal(BigDecimal.ZERO);
            // For credit subjects, the balance is negated, so a balance of -300 shows as
            // crActualBal 300, and a positive balance shows as a negative credit.
            glAcct.setCrActualBal(glAcct.getActualBal().negate());
        } else {
            // 是平衡科目
            if (glAcct.getActualBal().compareTo(BigDecimal.ZERO) >= 0) {
                // 余额非负记借方
                glAcct.setDrActualBal(glAcct.getActualBal());
                // Any balance way other than D or C is split by sign: for example, 50 gives dr 50,
                // cr 0, and -50 gives dr 0, cr 50.
                glAcct.setCrActualBal(BigDecimal.ZERO);
            } else {
                // 余额为负记贷方
                glAcct.setDrActualBal(BigDecimal.ZERO);
                glAcct.setCrActualBal(glAcct.getActualBal().negate());
            }
        }
    }
    
    /**
     * 通过核算主体的借贷方向来设置借贷方实际余额
     *
     * @param glAcct
     * @param glSubject
     */
    private void setCrDrActualBal(GlAcctHist glAcct, GlSubject glSubject) {
        // Applies the same side rules as the account version, to a history snapshot's current
        // balances.
        glAcct.setActualBal(BusiUtil.nvl(glAcct.getActualBal(), BigDecimal.ZERO));
        glAcct.setDrActualBal(BusiUtil.nvl(glAcct.getDrActualBal(), BigDecimal.ZERO));
        glAcct.setCrActualBal(BusiUtil.nvl(glAcct.getCrActualBal(), BigDecimal.ZERO));
        // 是借方
        if (BusiUtil.isEquals(glSubject.getBalanceWay(), "D")) {
            glAcct.setDrActualBal(glAcct.getActualBal());    // 借方实际余额等于实际余额
            glAcct.setCrActualBal(BigDecimal.ZERO);   // 贷方实际余额等于零
        } else if (BusiUtil.isEquals(glSubject.getBalanceWay(), "C")) {
            // 是贷方
            glAcct.setDrActualBal(BigDecimal.ZERO);
            glAcct.setCrActualBal(glAcct.getActualBal().negate());
        } else {
            // 是平衡科目
            if (glAcct.getActualBal().compareTo(BigDecimal.ZERO) >= 0) {
                // 余额非负记借方
                glAcct.setDrActualBal(glAcct.getActualBal());
                glAcct.setCrActualBal(BigDecimal.ZERO);
            } else {
                // 余额为负记贷方
                glAcct.setDrActualBal(BigDecimal.ZERO);
                glAcct.setCrActualBal(glAcct.getActualBal().negate());
            }
        }
    }

    /**
     * 通过核算主体的借贷方向来设置上日借贷方实际余额
     *
     * @param glAcct
     * @param glSubject
     */
    private void setLastCrDrActualBal(GlAcctHist glAcct, GlSubject glSubject) {
        // Applies the same side rules to the previous-day balance fields. It runs after
        // lastActualBal has been shifted by the posted amount.
        glAcct.setLastActualBal(BusiUtil.nvl(glAcct.getLastActualBal(), BigDecimal.ZERO));
        glAcct.setLastDrActualBal(BusiUtil.nvl(glAcct.getLastDrActualBal(), BigDecimal.ZERO));
        glAcct.setLastCrActualBal(BusiUtil.nvl(glAcct.getLastCrActualBal(), BigDecimal.ZERO));
        // 是借方
        if (BusiUtil.isEquals(glSubject.getBalanceWay(), "D")) {
            glAcct.setLastDrActualBal(glAcct.getLastActualBal());    // 借方实际余额等于实际余额
            glAcct.setLastCrActualBal(BigDecimal.ZERO);   // 贷方实际余额等于零
        } else if (BusiUtil.isEquals(glSubject.getBalanceWay(), "C")) {
            // 是贷方
            glAcct.setLastDrActualBal(BigDecimal.ZERO);
            glAcct.setLastCrActualBal(glAcct.getLastActualBal().negate());
        } else {
            // 是平衡科目
            if (glAcct.getLastActualBal().compareTo(BigDecimal.ZERO) >= 0) {
                // 余额非负记借方
                glAcct.setLastDrActualBal(glAcct.getLastActualBal());
                glAcct.setLastCrActualBal(BigDecimal.ZERO);
            } else {
                // 余额为负记贷方
                glAcct.setLastDrActualBal(BigDecimal.ZERO);
                glAcct.setLastCrActualBal(glAcct.getLastActualBal().negate());
            }
        }
    }

    /**
     * gl_acct_hist
     * 
     * @param glAcctNowMap 当前账户及是否新账户
     * @param glPostGroup
     * @param acSubjectMap
     * @param diffDays 历史数据天数
     */
    public void genOldGlAcct(TwoTuple<GlAcct, Boolean> glAcctNowMap, GlPostGroup glPostGroup,
        Map<String, GlSubject> acSubjectMap, Long diffDays) {
        // 交易日期
        Date tranDate = glPostGroup.getTranDate();
        // 总账系统参数表-运行日期
        Date theRunDate = glStor.getGlSystem().getRunDate();
        // 是否为新账户
        boolean isNewAcct = glAcctNowMap.second;
        // 当前账户
        GlAcct glAcctNow = glAcctNowMap.first;
        // 获取总账主体
        GlSubject glSubject = acSubjectMap.get(glPostGroup.getGlCode());
        // 查询历史数据用
        Map<String, Object> queryDate = new HashMap<>();
        // 备份日期
        queryDate.put("backupDate", tranDate);
        // 获取备份日期的历史数据
        List<GlAcctHist> acctHists = glAcctHistDao.selectList("getBackupDate", queryDate);
        // 判断acctHists是否为空
        if (BusiUtil.isNull(acctHists)) {
            // If no history exists for the backup date tranDate, no day is backfilled at all,
            // whatever diffDays is.
            return;
        }
        // acctHists日期集合
        List<Date> dateList = acctHists.stream().map(GlAcctHist::getBackupDate).collect(Collectors.toList());
        // 判断是否是第一次更新GL_ACCT_HIST
        int firstUpDate = 0;

        //新账户
        if (isNewAcct) {
            // For a new account, every present day gets a snapshot copied from the current
            // account. Only the first present day carries the group's transaction amounts and zero
            // previous balances.
            for (int i = 0; i < diffDays; i++) {
                // 循环：每一个需要更新的交易日期
                Date theDate = DateUtils.addDays(tranDate, i);
                if (!dateList.contains(theDate)) {
                    firstUpDate++;
                } else {
                    // The converter builds the snapshot from the account. The backup date and
                    // period are then set to the day being filled.
                    GlAcctHist glAcctHist = GlAcctToGlAcctHistConvert.INSTANCE.to(glAcctNow);
                    glAcctHist.setBackupDate(theDate);
                    glAcctHist.setPeriodNo(getPeriodNo(theDate));
                    if (i == firstUpDate) {
                        glAcctHist.setLastActualBal(BigDecimal.ZERO);
                        glAcctHist.setLastDrActualBal(BigDecimal.ZERO);
                        glAcctHist.setLastCrActualBal(BigDecimal.ZERO);
                        glAcctHist.setCrTranAmt(glPostGroup.getCrTranAmt());
                        glAcctHist.setDrTranAmt(glPostGroup.getDrTranAmt());
                    } else {
                        // Days after the first present one take the current account balances as
                        // their previous-day balances and record no movement.
                        glAcctHist.setLastActualBal(glAcctNow.getActualBal());
                        glAcctHist.setLastDrActualBal(glAcctNow.getDrActualBal());
                        glAcctHist.setLastCrActualBal(glAcctNow.getCrActualBal());
                        glAcctHist.setCrTranAmt(BigDecimal.ZERO);
                        glAcctHist.setDrTranAmt(BigDecimal.ZERO);
                    }
                    glAcctHistDao.insert(glAcctHist);
                }
            }
        } else {
            //老账户
            // 查询老账户历史数据
            List<GlAcctHist> glAccthist = glAcctHistDao.selectOldAcct(glAcctNow.getInternalKey(),
                glPostGroup.getTranDate(), glAcctNow.getBranch());
            if (BusiUtil.isNotNull(glAccthist)) {
                // 按备份日期分组
                Map<Date, List<GlAcctHist>> histMap = glAccthist.stream()
                    .collect(Collectors.groupingBy(e -> e.getBackupDate()));
                GlAcctHist theglAcctHist;
                // Walks the same day range as the new-account path, so firstUpDate marks the same
                // first present day here.
                for (int i = 0; i < diffDays; i++) {
                    // 循环：每一个需要更新的交易日期
                    Date theDate = DateUtils.addDays(tranDate, i);
                    if (!dateList.contains(theDate)) {
                        firstUpDate++;
                    } else {
                        // Existing rows for the day are adjusted in place. With none, a snapshot
                        // is inserted only when the GlSystem run date and tranDate are in the same
                        // month, and otherwise the day is skipped.
                        List<GlAcctHist> glAcctHists = histMap.get(theDate);
                        if (BusiUtil.isNotNull(glAcctHists)  && !glAcctHists.isEmpty() ) {
                            for (GlAcctHist glAcctHist : glAcctHists) {
                                if (BusiUtil.isNotNull(glAcctHist)) {
                                    // Each day's closing balance and YTD aggregate rise by the
                                    // group amount once per day. For example, 100 over three days
                                    // adds 100 to each day's row.
                                    glAcctHist.setActualBal(
                                        BusiUtil.nvl(glAcctHist.getActualBal(), BigDecimal.ZERO)
                                            .add(glPostGroup.getAmount()));
                                    setCrDrActualBal(glAcctHist, glSubject);
                                    glAcctHist.setAggBalYtd(
                                        BusiUtil.nvl(glAcctHist.getAggBalYtd(), BigDecimal.ZERO)
                                            .add(glPostGroup.getAmount()));
                                    glAcctHist.setUserId("EOD_JOB");
                                    // Only the first present day records the movement. There the
                                    // group's debit and credit amounts are added without null
                                    // defaults, so both must be non-null.
                                    if (i == firstUpDate) {
                                        glAcctHist.setCrTranAmt(
                                                BusiUtil.nvl(glAcctHist.getCrTranAmt(), BigDecimal.ZERO)
                                                    .add(glPostGroup.getCrTranAmt()));
                                        glAcctHist.setDrTranAmt(
                                                BusiUtil.nvl(glAcctHist.getDrTranAmt(), BigDecimal.ZERO)
                                                    .add(glPostGroup.getDrTranAmt()));
                                    } else {
                                        // Later days shift the previous-day balance too, because
                                        // the day before already includes the posting. The
                                        // previous-day sides are then recomputed from it.
                                        glAcctHist.setLastActualBal(((BigDecimal) BusiUtil
                                            .nvl(glAcctHist.getLastActualBal(), BigDecimal.ZERO))
                                                .add(glPostGroup.getAmount()));
                                        setLastCrDrActualBal(glAcctHist, glSubject);
                                    }
                                    // Persists the adjusted row through updateOldAcct.
                                    glAcctHistDao.updateOldAcct(glAcctHist);
                                } else {
                                    // Builds the snapshot the same way as the new-account path,
                                    // with zero previous balances only on the first present day.
                                    theglAcctHist = GlAcctToGlAcctHistConvert.INSTANCE.to(glAcctNow);
                                    theglAcctHist.setBackupDate(theDate);
                                    theglAcctHist.setPeriodNo(getPeriodNo(theDate));
                                    if (i == firstUpDate) {
                                        theglAcctHist.setLastActualBal(BigDecimal.ZERO);
                                        theglAcctHist.setLastDrActualBal(BigDecimal.ZERO);
                                        theglAcctHist.setLastCrActualBal(BigDecimal.ZERO);
                                        theglAcctHist.setCrTranAmt(glPostGroup.getCrTranAmt());
                                        theglAcctHist.setDrTranAmt(glPostGroup.getDrTranAmt());
                                    } else {
                                        theglAcctHist.setLastActualBal(glAcctNow.getActualBal());
                                        theglAcctHist.setLastDrActualBal(glAcctNow.getDrActualBal());
                                        theglAcctHist.setLastCrActualBal(glAcctNow.getCrActualBal());
                                        theglAcctHist.setCrTranAmt(BigDecimal.ZERO);
                                        theglAcctHist.setDrTranAmt(BigDecimal.ZERO);
                                    }
                                    glAcctHistDao.insert(theglAcctHist);
                                }

                            }
                        } else if (DateUtils.diffMonths(theRunDate, glPostGroup.getTranDate()) == 0) {
                            // 运行日与交易日同月，创建记录
                            theglAcctHist = GlAcctToGlAcctHistConvert.INSTANCE.to(glAcctNow);
                            // Same construction as the other insert paths, from the
                            // already-updated current account.
                            theglAcctHist.setBackupDate(theDate);
                            theglAcctHist.setPeriodNo(getPeriodNo(theDate));
                            if (i == firstUpDate) {
                                theglAcctHist.setLastActualBal(BigDecimal.ZERO);
                                theglAcctHist.setLastDrActualBal(BigDecimal.ZERO);
                                theglAcctHist.setLastCrActualBal(BigDecimal.ZERO);
                                theglAcctHist.setCrTranAmt(glPostGroup.getCrTranAmt());
                                theglAcctHist.setDrTranAmt(glPostGroup.getDrTranAmt());
                            } else {
                                theglAcctHist.setLastActualBal(glAcctNow.getActualBal());
                                theglAcctHist.setLastDrActualBal(glAcctNow.getDrActualBal());
                                theglAcctHist.setLastCrActualBal(glAcctNow.getCrActualBal());
                                theglAcctHist.setCrTranAmt(BigDecimal.ZERO);
                                theglAcctHist.setDrTranAmt(BigDecimal.ZERO);
                            }
                            glAcctHistDao.insert(theglAcctHist);
                        }

                    }
                }
            } else {
                // 老账户历史表为空
                for (int i = 0; i < diffDays; i++) {
                    // 循环：每一个需要更新的交易日期
                    Date theDate = DateUtils.addDays(tranDate, i);
                    // With no stored history for this account, old accounts are backfilled exactly
                    // as new ones: copies of the current account on each present day.
                    if (!dateList.contains(theDate)) {
                        firstUpDate++;
                    } else {
                        GlAcctHist glAcctHist = GlAcctToGlAcctHistConvert.INSTANCE.to(glAcctNow);
                        glAcctHist.setBackupDate(theDate);
                        glAcctHist.setPeriodNo(getPeriodNo(theDate));
                        if (i == firstUpDate) {
                            glAcctHist.setLastActualBal(BigDecimal.ZERO);
                            glAcctHist.setLastDrActualBal(BigDecimal.ZERO);
                            glAcctHist.setLastCrActualBal(BigDecimal.ZERO);
                            glAcctHist.setCrTranAmt(glPostGroup.getCrTranAmt());
                            glAcctHist.setDrTranAmt(glPostGroup.getDrTranAmt());
                        } else {
                            glAcctHist.setLastActualBal(glAcctNow.getActualBal());
                            glAcctHist.setLastDrActualBal(glAcctNow.getDrActualBal());
                            glAcctHist.setLastCrActualBal(glAcctNow.getCrActualBal());
                            glAcctHist.setCrTranAmt(BigDecimal.ZERO);
                            glAcctHist.setDrTranAmt(BigDecimal.ZERO);
                        }
                        glAcctHistDao.insert(glAcctHist);
                    }
                }
            }
        }

    }

    /**
     * 获取期间编号
     * 
     * @param tranDate 交易日期
     * @return periodNo M+月份
     */
    private String getPeriodNo(Date tranDate) {
        // The period is "M" plus the month of the date, without zero padding, for example "M6". It
        // is never "YM", unlike the group period numbers handled in genGlMonthBaseNet.
        int month = DateUtils.getMonth(tranDate);
        String periodNo = "M" + month;
        return periodNo;
    }

}
