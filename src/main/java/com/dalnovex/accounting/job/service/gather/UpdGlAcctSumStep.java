/*
 * Posts one branch's open posting-group sums for the run date into the general-ledger account
 * balances, the dated balance snapshots and the monthly base sums, then marks those group sums as
 * processed. The batch framework first asks needShareNodeList whether any branch has work, builds
 * one segment per branch that has pending group sums, and calls beforeSegment before writeChunk.
 * beforeSegment caches the subject map in the step context, and writeChunk reads it back to find
 * each GL code's balance way. For each group-sum row, writeChunk updates or opens the account and,
 * for back-dated rows, repairs the snapshots. It then merges rows with identical keys and rolls
 * them into the monthly sums.
 */
package com.dalnovex.accounting.job.service.gather;

import com.dalnovex.accounting.convert.GlAcctSumToGlAcctSumHistConvert;
import com.dalnovex.accounting.dbmodel.GlAcctSum;
import com.dalnovex.accounting.dbmodel.GlAcctSumHist;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlMonthBaseSum;
import com.dalnovex.accounting.dbmodel.GlPostGroupSum;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.GlAcctSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctSumHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlMonthBaseSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlAcctManager;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.JSONS;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 任务ServiceBean：一次处理一个机构
 * JOB->STEP->SERVICE
 * 更新账户汇总表
 */
@Service("updGlAcctSumStep")
public class UpdGlAcctSumStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    private static Logger logger = LoggerFactory.getLogger(UpdGlAcctSumStep.class);
    /**
     * Step-context key under which beforeSegment stores the subject map; writeChunk reads the map
     * back with the same key, so both must keep using this constant.
     */
    private static final String SUBJCET_KEY = "SUBJCET_KEY";
    /**
     * GL_POST_GROUP_SUMTO  GL_ACCT_SUM
     */
    @Resource
    private GlPostGroupSumDao glPostGroupSumDao;

    @Resource
    private GlSystemDao glSystemDao;
    /**
     * Supplies the subject map, keyed by GL code, whose balance way (D, C or A) decides how signed
     * balances are split into debit and credit sides.
     */
    @Resource
    private GlStor glStor;
    /**
     * Reads and updates the current account balance rows in genGlAcctSum.
     */
    @Resource
    private GlAcctSumDao glAcctSumDao;
    /**
     * Dated snapshot rows of account balances, read and written by genOldGlAcctSum for back-dated
     * postings.
     */
    @Resource
    private GlAcctSumHistDao glAcctSumHistDao;
    /**
     * Monthly base-sum rows, one per account key, period code and year, holding opening balances
     * and net debit and credit amounts.
     */
    @Resource
    private GlMonthBaseSumDao glMonthBaseSumDao;

    /**
     * Opens accounts that do not exist yet; genGlAcctSum uses the account it returns, so later
     * snapshot rows copy that returned state.
     */
    @Resource
    private GlAcctManager glAcctManager;


    /**
     * 判断是否 需要处理
     *
     * @param partitionContext
     * @param centerId
     * @return 存在待汇总的组汇总数据时返回true
     */
    @Override
    public boolean needShareNodeList(PartitionContext partitionContext, String centerId) {

        // Returns true when any branch has group sums waiting; the per-branch check is in
        // getSegmentList.
        return glPostGroupSumDao.checkGroupSumExistsForSumAll();
    }


    /**
     * 获取 待处理的分片集合
     *
     * @param partitionContext
     * @param dataLocation
     * @return
     */
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {

        // The node id of the data location is used as the branch code throughout this step.
        String branch = dataLocation.getNodeId();

        if (glPostGroupSumDao.checkGroupSumExistsForSum(branch)) {

            // A branch is one segment, with the branch code as both bounds and a count of 1, so a
            // branch is never split across workers.
            Segment segment = new Segment(branch, branch, 1);

            List<Segment> segments = new ArrayList<>();

            segments.add(segment);

            return segments;
        }

        // Branches with no pending group sums get an empty list, so the framework schedules
        // nothing for them.
        return new ArrayList<>();
    }


    /**
     * 获取分片列表
     *
     * @return
     */
    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        // The segment handed in by the framework is passed through unchanged as the only
        // sub-segment.
        Segment segment = stepContext.getSegment();

        logger.info("updGlAcctSumStep getSubSegmentList..segment is {}", JSONS.toJSONString(segment));

        // With no segment there is nothing to process, so an empty list is returned and no chunk
        // work follows.
        if (Objects.isNull(segment)){
            return new ArrayList<>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }


    /**
     * 分片前
     * 1 缓存科目信息
     * 2 获取分片条件
     *
     * @param stepContext
     */
    @Override
    public void beforeSegment(StepContext stepContext) {

        // The subject map is fetched once per segment and shared with writeChunk through the step
        // context instead of being looked up per row.
        Map<String, GlSubject> acSubjectMap = glStor.getAcSubjectMap();
        stepContext.setParam(SUBJCET_KEY, acSubjectMap);
        Map<String, Object> map = new HashMap<>();
        // Called with a new empty map that is not used again in this method.
        getSegmentCondMap(stepContext, map);

        // The parent's beforeSegment runs last, after the subject map is already in the context.
        super.beforeSegment(stepContext);
    }


    /**
     * 业务处理
     */
    public void writeChunk(StepContext stepContext, List<GlFmBranch> glSubjectList) {

        // The chunk list only gates the work and sizes the log line; the rows actually posted come
        // from the group-sum query below.
        if (BusiUtil.isNotNull(glSubjectList)) {

            logger.info("updGlAcctSumStep begin..glSubjectList size is {}", glSubjectList.size());
            // Filled by beforeSegment; a missing entry leaves this null and the first subject
            // lookup fails.
            Map<String, GlSubject> acSubjectMap = (Map<String, GlSubject>) stepContext.getParam(SUBJCET_KEY);

            // The system record is read from the step context under the SYSTEM code and must be
            // present, since its run date and period are dereferenced next.
            GlSystem glSystem = (GlSystem) stepContext.getParam(AcCommonEnum.SYSTEM.getCode());

            // The branch comes from the data location, matching the segment built in
            // getSegmentList.
            String branch = stepContext.getDataLocation().getNodeId();
            Date nextRunDate = glSystem.getNextRunDate();

            // The posting date for this run is derived from the system's next run date through
            // DateUtils.getLastDay; every query and status update below uses this date.
            Date runDate = DateUtils.getLastDay(nextRunDate);

            String periodNo = glSystem.getPeriodNo();

            // Selects the branch's group sums for the run date with status "O"; only these rows
            // are posted and later marked.
            List<GlPostGroupSum> glPostGroupSumList = glPostGroupSumDao.selectByConditionForUpdGlAcctSum(runDate, "O", branch);

            // An empty result is logged as an error but does not throw, so the step finishes
            // without changes.
            if (BusiUtil.isNotNull(glPostGroupSumList)) {

                //处理逻辑
                /**
                 * 1 更新act 2 更新backup
                 */
                for (GlPostGroupSum glPostGroupSum : glPostGroupSumList) {

                    //获取账户信息
                    //更新账户 占用bal净发生额、netcr、netdr
                    TwoTuple<GlAcctSum, Boolean> genGlAcctSum = genGlAcctSum(glPostGroupSum, runDate, acSubjectMap, periodNo);

                    // A positive difference means the group sum has a transaction date before the
                    // run date, so snapshots between them must be corrected as well as the current
                    // balance.
                    long diffDays = DateUtils.diffDays(runDate, glPostGroupSum.getTranDate());
                    //更新备份表
                    if (diffDays > 0) {
                        // Runs after genGlAcctSum so it receives the account already updated, or
                        // newly opened, together with the new-account flag.
                        genOldGlAcctSum(genGlAcctSum, glPostGroupSum, acSubjectMap, diffDays, runDate);
                    }

                }

                //更新月度合计表
                List<GlPostGroupSum> postGroupSumListTwo = getGroupPostSum(glPostGroupSumList);
                // Monthly sums are built from merged rows; after this loop the group sums are
                // marked by run date and branch, which happens only after every row's account and
                // month updates in this call have returned.
                for (GlPostGroupSum glPostGroupSum : postGroupSumListTwo) {

                    // Each merged row updates its own month and, if it is back-dated into an
                    // earlier month, the opening balances of every later month.
                    genMonthBaseSum(acSubjectMap, glPostGroupSum, runDate);

                }
                //更新组汇总表
                glPostGroupSumDao.updateStatusForUpdGlAcctSumStep(runDate, branch);

            } else {
                // Logs the branch, run date and status filter that returned no rows.
                logger.error("there are nothing in GL_POST_GROUP_SUM where branch is {} tranDate is {} status is {}", branch, BusiUtil.convertDate2Str(runDate), "O");
            }

        } else {
            logger.info("updGlAcctSumStep begin but glSubjectList size is {0}");
        }

    }


    /**
     * 更新月份合计表
     *
     * @param acSubjectMap
     * @param glPostGroupSum
     * @param runDate        参数日期
     */
    private void genMonthBaseSum(Map<String, GlSubject> acSubjectMap, GlPostGroupSum glPostGroupSum, Date runDate) {
        //获取科目
        GlSubject glSubject = acSubjectMap.get(glPostGroupSum.getGlCode());

        // A GL code missing from the subject map aborts the chunk with SERVICE0032, since the
        // balance way cannot be known.
        if (BusiUtil.isNull(glSubject)) {
            throw Exceptions.createException("SERVICE0032", glPostGroupSum.getGlCode());
        }
        // The balance way selects the debit-side, credit-side or net-sign rule used in both helper
        // methods.
        String balanceWay = glSubject.getBalanceWay();

        // The month of the transaction date decides which month row receives the net amounts.
        Date tranDate = glPostGroupSum.getTranDate();

        //更新当月数据
        genGlMonthBaseSumNet(balanceWay, glPostGroupSum, tranDate);
        //交易月份早于运行月份时，更新后续月份的期初数据
        //比较月份
        if (DateUtils.getMonthLastDay(tranDate).compareTo(DateUtils.getMonthLastDay(runDate)) < 0) {
            // Reached only when the transaction's month-end is before the run date's month-end;
            // for example a transaction two months before the run month updates the next month and
            // the run month.
            genGlMonthBaseSumBegin(balanceWay, glPostGroupSum, tranDate, runDate);
        }

    }


    /**
     * 更新后续月份期初信息
     *
     * @param balanceWay
     * @param glPostGroupSum
     * @param tranDate
     */
    private void genGlMonthBaseSumBegin(String balanceWay, GlPostGroupSum glPostGroupSum, Date tranDate, Date runDate) {

        // Starts one month after the transaction month, because that month's own row was already
        // handled by genGlMonthBaseSumNet.
        tranDate = DateUtils.addMonths(tranDate, 1);
        //比较月份 不更新runData 之后月份的数据
        while (DateUtils.getMonthLastDay(tranDate).compareTo(DateUtils.getMonthLastDay(runDate)) <= 0) {

            // Period code is "M" followed by DateUtils.getMonth of the date, with the year taken
            // separately, so the period and year together identify the row.
            int month = DateUtils.getMonth(tranDate);
            String periodNo = "M" + month;
            String year = String.valueOf(DateUtils.getYear(tranDate));
            // Looks up the month row by the same eight key values used in genGlMonthBaseSumNet.
            GlMonthBaseSum glMonthBaseSum = glMonthBaseSumDao.selectGlMonthBaseSum(glPostGroupSum.getBranch(), glPostGroupSum.getCcy(), glPostGroupSum.getGlCode(), glPostGroupSum.getProfitCenter(),
                glPostGroupSum.getCompany(), periodNo, year, glPostGroupSum.getSystemId());
            boolean flag = false;
            // A missing later month is created with zero opening and net amounts and a transaction
            // date of the run date, then adjusted like an existing row.
            if (BusiUtil.isNull(glMonthBaseSum)) {
                flag = true;
                glMonthBaseSum = new GlMonthBaseSum();
                glMonthBaseSum.setBranch(glPostGroupSum.getBranch());
                glMonthBaseSum.setCcy(glPostGroupSum.getCcy());
                glMonthBaseSum.setGlCode(glPostGroupSum.getGlCode());
                glMonthBaseSum.setProfitCenter(glPostGroupSum.getProfitCenter());
                glMonthBaseSum.setCompany(glPostGroupSum.getCompany());
                glMonthBaseSum.setPeriodNo(periodNo);
                glMonthBaseSum.setYear(year);
                glMonthBaseSum.setBeginBalDr(BigDecimal.ZERO);
                glMonthBaseSum.setBeginBalCr(BigDecimal.ZERO);
                glMonthBaseSum.setNetAmtDr(BigDecimal.ZERO);
                glMonthBaseSum.setNetAmtCr(BigDecimal.ZERO);
                glMonthBaseSum.setSystemId(glPostGroupSum.getSystemId());
                glMonthBaseSum.setTranDate(runDate);
            }

            // Credit subjects move the credit opening balance by credit minus debit; for example
            // an opening credit of 500 with credit 80 and debit 30 becomes 550.
            if (BusiUtil.isEquals(balanceWay, "C")) {
                //贷

                glMonthBaseSum.setBeginBalCr(glMonthBaseSum.getBeginBalCr().add(BusiUtil.nvl(glPostGroupSum.getCrTranAmt(), BigDecimal.ZERO)).subtract(BusiUtil.nvl(glPostGroupSum.getDrTranAmt(), BigDecimal.ZERO)));
                glMonthBaseSum.setBeginBalDr(glMonthBaseSum.getBeginBalDr());

            } else if (BusiUtil.isEquals(balanceWay, "D")) {//借

                glMonthBaseSum.setBeginBalCr(glMonthBaseSum.getBeginBalCr());
                // Debit subjects move the debit opening balance by debit minus credit; the credit
                // opening balance is left as it was.
                glMonthBaseSum.setBeginBalDr(glMonthBaseSum.getBeginBalDr().add(BusiUtil.nvl(glPostGroupSum.getDrTranAmt(), BigDecimal.ZERO)).subtract(BusiUtil.nvl(glPostGroupSum.getCrTranAmt(), BigDecimal.ZERO)));

            } else if (BusiUtil.isEquals(balanceWay, "A")) {//双重
                //余额方向判定 发生额最好是带方向的，目前是正常传递的，暂不翻转
                BigDecimal actualBal = glMonthBaseSum.getBeginBalDr().subtract(glMonthBaseSum.getBeginBalCr()).add(BusiUtil.nvl(glPostGroupSum.getDrTranAmt(), BigDecimal.ZERO)).subtract(BusiUtil.nvl(glPostGroupSum.getCrTranAmt(), BigDecimal.ZERO));
                // For dual subjects the net is debit opening minus credit opening plus debit minus
                // credit; with 100, 0, 20 and 150 the net is -30, stored as credit 30 and debit 0.
                if (actualBal.compareTo(BigDecimal.ZERO) < 0) {
                    glMonthBaseSum.setBeginBalCr(actualBal.multiply(BigDecimal.valueOf(-1)));
                    glMonthBaseSum.setBeginBalDr(BigDecimal.ZERO);
                } else {
                    glMonthBaseSum.setBeginBalCr(BigDecimal.ZERO);
                    glMonthBaseSum.setBeginBalDr(actualBal);
                }

            }
            // The flag records whether the row came from the lookup, so a new row is inserted and
            // an existing one is updated by primary key.
            if (flag) {
                //新增
                glMonthBaseSumDao.insert(glMonthBaseSum);
            } else {
                //更新
                glMonthBaseSumDao.updateByPrimaryKey(glMonthBaseSum);
            }

            // Advancing by one month and re-comparing month-ends means the loop ends after the run
            // date's month, whatever the day of the month.
            tranDate = DateUtils.addMonths(tranDate, 1);
        }


    }

    /**
     * 更新当月发生额信息 每次存在就更新净发生额信息 不存在就新增
     *
     * @param balanceWay
     * @param glPostGroupSum
     * @param tranDate
     */
    private void genGlMonthBaseSumNet(String balanceWay, GlPostGroupSum glPostGroupSum, Date tranDate) {

        // Unlike the later-month rows, the period code here is taken from the group sum itself,
        // which can be "YM" as well as a month code.
        String periodNo = glPostGroupSum.getPeriodNo();

        // The year is taken from the transaction date, so the period code and the year must
        // describe the same period.
        String year = String.valueOf(DateUtils.getYear(tranDate));

        GlMonthBaseSum glMonthBaseSum = glMonthBaseSumDao.selectGlMonthBaseSum(glPostGroupSum.getBranch(), glPostGroupSum.getCcy(), glPostGroupSum.getGlCode(), glPostGroupSum.getProfitCenter(),
            glPostGroupSum.getCompany(), periodNo, year, glPostGroupSum.getSystemId());

        // An existing row only accumulates net amounts; its opening balances are not recalculated
        // here.
        if (BusiUtil.isNotNull(glMonthBaseSum)) {
            //历次发生额信息
            glMonthBaseSum.setNetAmtDr(BusiUtil.nvl(glMonthBaseSum.getNetAmtDr(), BigDecimal.ZERO).add(BusiUtil.nvl(glPostGroupSum.getDrTranAmt(), BigDecimal.ZERO)));
            // Null net or group amounts count as zero, so adding 40 debit to a row with a null
            // debit net gives 40.
            glMonthBaseSum.setNetAmtCr(BusiUtil.nvl(glMonthBaseSum.getNetAmtCr(), BigDecimal.ZERO).add(BusiUtil.nvl(glPostGroupSum.getCrTranAmt(), BigDecimal.ZERO)));
            //  当日发生额+组汇总
            glMonthBaseSum.setTranDate(tranDate);
            // The row's transaction date is overwritten with this group sum's transaction date.
            glMonthBaseSumDao.updateByPrimaryKey(glMonthBaseSum);
        } else {

            // A new row needs an opening balance, which is derived from the previous period's row
            // found below.
            GlMonthBaseSum glMonthBaseSumNew = new GlMonthBaseSum();
            glMonthBaseSumNew.setBranch(glPostGroupSum.getBranch());
            glMonthBaseSumNew.setCcy(glPostGroupSum.getCcy());
            glMonthBaseSumNew.setGlCode(glPostGroupSum.getGlCode());
            glMonthBaseSumNew.setProfitCenter(glPostGroupSum.getProfitCenter());
            glMonthBaseSumNew.setCompany(glPostGroupSum.getCompany());
            glMonthBaseSumNew.setPeriodNo(periodNo);
            glMonthBaseSumNew.setYear(year);
            glMonthBaseSumNew.setSystemId(glPostGroupSum.getSystemId());
            glMonthBaseSumNew.setTranDate(tranDate);

            String lastPeriodNo = null;

            String lastyear = null;

            // "YM" looks back to "M12" of the same year as the transaction date.
            if (BusiUtil.isEquals(glPostGroupSum.getPeriodNo(), "YM")) {
                lastPeriodNo = "M12";
                lastyear = year;
            } else if (BusiUtil.isEquals(glPostGroupSum.getPeriodNo(), "M1")) {
                // "M1" looks back to "YM" of the year one month earlier, so a January transaction
                // reads the prior year's "YM" row.
                lastPeriodNo = "YM";
                lastyear = String.valueOf(DateUtils.getYear(DateUtils.addMonths(tranDate, -1)));
            } else {
                // Any other period looks back one calendar month, taking both the month code and
                // the year from that earlier date.
                Date lastDate = DateUtils.addMonths(tranDate, -1);
                int lastMonth = DateUtils.getMonth(lastDate);
                lastPeriodNo = "M" + lastMonth;
                lastyear = String.valueOf(DateUtils.getYear(lastDate));
            }

            // The previous period's net and opening amounts are added without null defaults, so
            // they must be set on that row.
            GlMonthBaseSum lastGlMonthBaseSum = glMonthBaseSumDao.selectGlMonthBaseSum(glPostGroupSum.getBranch(), glPostGroupSum.getCcy(), glPostGroupSum.getGlCode(), glPostGroupSum.getProfitCenter(),
                glPostGroupSum.getCompany(), lastPeriodNo, lastyear, glPostGroupSum.getSystemId());

            if (BusiUtil.isNotNull(lastGlMonthBaseSum)) {
                //处理上期期初

                BigDecimal actualBalC = lastGlMonthBaseSum.getNetAmtCr();
                BigDecimal actualBalD = lastGlMonthBaseSum.getNetAmtDr();
                // Credit subjects carry forward opening credit plus net credit minus net debit;
                // for example 500 plus 200 minus 50 gives an opening credit of 650 and an opening
                // debit of 0.
                if (BusiUtil.isEquals(balanceWay, "C")) {
                    //贷

                    glMonthBaseSumNew.setBeginBalCr(lastGlMonthBaseSum.getBeginBalCr().add(actualBalC).subtract(actualBalD));

                    glMonthBaseSumNew.setBeginBalDr(BigDecimal.ZERO);

                } else if (BusiUtil.isEquals(balanceWay, "D")) {//借

                    glMonthBaseSumNew.setBeginBalCr(BigDecimal.ZERO);
                    // Debit subjects carry forward opening debit plus net debit minus net credit,
                    // with the credit side set to zero.
                    glMonthBaseSumNew.setBeginBalDr(lastGlMonthBaseSum.getBeginBalDr().add(actualBalD).subtract(actualBalC));

                } else if (BusiUtil.isEquals(balanceWay, "A")) {//双重
                    //余额方向判定 发生额最好是带方向的，目前是正常传递的，暂不翻转
                    BigDecimal actualBal = lastGlMonthBaseSum.getBeginBalDr().subtract(lastGlMonthBaseSum.getBeginBalCr()).add(actualBalD).subtract(actualBalC);

                    // Dual subjects carry forward the signed net of the previous period and store
                    // it on one side; a net of -30 becomes credit 30, a net of 0 becomes debit 0.
                    if (actualBal.compareTo(BigDecimal.ZERO) < 0) {
                        glMonthBaseSumNew.setBeginBalCr(actualBal.multiply(BigDecimal.valueOf(-1)));
                        glMonthBaseSumNew.setBeginBalDr(BigDecimal.ZERO);
                    } else {
                        glMonthBaseSumNew.setBeginBalCr(BigDecimal.ZERO);
                        glMonthBaseSumNew.setBeginBalDr(actualBal);
                    }

                }

            } else {
                //处理期初为0
                glMonthBaseSumNew.setBeginBalDr(BigDecimal.ZERO);
                // With no previous-period row, both opening balances start at zero.
                glMonthBaseSumNew.setBeginBalCr(BigDecimal.ZERO);
            }

            // A new row's net amounts are this group sum's amounts, with null treated as zero.
            glMonthBaseSumNew.setNetAmtCr(BusiUtil.isNotNull(glPostGroupSum.getCrTranAmt()) ? glPostGroupSum.getCrTranAmt() : BigDecimal.ZERO);
            glMonthBaseSumNew.setNetAmtDr(BusiUtil.isNotNull(glPostGroupSum.getDrTranAmt()) ? glPostGroupSum.getDrTranAmt() : BigDecimal.ZERO);

            // Inserted rather than updated, since the lookup above found no row for this period.
            glMonthBaseSumDao.insert(glMonthBaseSumNew);

        }


    }

    /**
     * 处理相同条件汇总
     *
     * @param glPostGroupSumList
     * @return
     */
    private List<GlPostGroupSum> getGroupPostSum(List<GlPostGroupSum> glPostGroupSumList) {

        // A null or empty input gives an empty list, so the month loop in writeChunk does nothing.
        if (BusiUtil.isNull(glPostGroupSumList)) {
            return new ArrayList<>();
        }

        Map<String, GlPostGroupSum> glPostGroupSumMap = new HashMap<>();

        for (GlPostGroupSum glPostGroupSum : glPostGroupSumList) {

            // Rows merge only when all eleven fields match; the key joins their string forms with
            // no separator.
            String key = glPostGroupSum.getBranch() + glPostGroupSum.getCcy() + glPostGroupSum.getClientNo() + glPostGroupSum.getGlCode()
                + glPostGroupSum.getProfitCenter() + glPostGroupSum.getSeqNo() + glPostGroupSum.getCompany() + glPostGroupSum.getTranDate()
                + glPostGroupSum.getGroupClient() + glPostGroupSum.getSystemId() + glPostGroupSum.getPeriodNo();

            // The map holds a copy per key, so the rows returned by the query are never modified
            // here.
            GlPostGroupSum glPostGroupSumExists = glPostGroupSumMap.get(key);

            // A repeat key adds into the stored copy; for example debit amounts 10 and 5 with
            // amounts 10 and 5 merge into debit 15 and amount 15.
            if (BusiUtil.isNotNull(glPostGroupSumExists)) {

                // Null debit or credit amounts count as zero; amount and counts must be non-null.
                glPostGroupSumExists.setAmount(glPostGroupSumExists.getAmount().add(glPostGroupSum.getAmount()));
                glPostGroupSumExists.setCrTranAmt(BusiUtil.nvl(glPostGroupSumExists.getCrTranAmt(), BigDecimal.ZERO).add(BusiUtil.nvl(glPostGroupSum.getCrTranAmt(), BigDecimal.ZERO)));
                glPostGroupSumExists.setDrTranAmt(BusiUtil.nvl(glPostGroupSumExists.getDrTranAmt(), BigDecimal.ZERO).add(BusiUtil.nvl(glPostGroupSum.getDrTranAmt(), BigDecimal.ZERO)));
                glPostGroupSumExists.setCrTranCount(glPostGroupSumExists.getCrTranCount() + glPostGroupSum.getCrTranCount());
                glPostGroupSumExists.setDrTranCount(glPostGroupSumExists.getDrTranCount() + glPostGroupSum.getDrTranCount());

            } else {

                // The first row for a key is copied field by field; only the copied fields are
                // available to genMonthBaseSum.
                glPostGroupSumExists = new GlPostGroupSum();

                glPostGroupSumExists.setBranch(glPostGroupSum.getBranch());
                glPostGroupSumExists.setCcy(glPostGroupSum.getCcy());
                glPostGroupSumExists.setClientNo(glPostGroupSum.getClientNo());
                glPostGroupSumExists.setGlCode(glPostGroupSum.getGlCode());
                glPostGroupSumExists.setProfitCenter(glPostGroupSum.getProfitCenter());
                glPostGroupSumExists.setSeqNo(glPostGroupSum.getSeqNo());
                glPostGroupSumExists.setCompany(glPostGroupSum.getCompany());
                glPostGroupSumExists.setDrTranCount(glPostGroupSum.getDrTranCount());
                glPostGroupSumExists.setCrTranCount(glPostGroupSum.getCrTranCount());
                glPostGroupSumExists.setDrTranAmt(glPostGroupSum.getDrTranAmt());
                glPostGroupSumExists.setCrTranAmt(glPostGroupSum.getCrTranAmt());
                glPostGroupSumExists.setAmount(glPostGroupSum.getAmount());
                glPostGroupSumExists.setTranDate(glPostGroupSum.getTranDate());
                glPostGroupSumExists.setGroupClient(glPostGroupSum.getGroupClient());
                glPostGroupSumExists.setSystemId(glPostGroupSum.getSystemId());
                glPostGroupSumExists.setPeriodNo(glPostGroupSum.getPeriodNo());

                // The copy is stored under the key so later rows with the same key add into it.
                glPostGroupSumMap.put(key, glPostGroupSumExists);

            }


        }

        List<GlPostGroupSum> postGroupSumList = new ArrayList<>();

        // Output order follows HashMap iteration, not query order, so each month update must not
        // depend on the order of rows.
        glPostGroupSumMap.forEach((key, postGroup) -> {

            postGroupSumList.add(postGroup);

        });


        // One row per distinct key, with amounts and counts summed.
        return postGroupSumList;
    }

    /**
     * 更新备份表数据
     *
     * @param glAcctSumNow
     * @param glPostGroupSum
     * @param acSubjectMap
     * @param diffDays
     * @param runDate
     **/
    private void genOldGlAcctSum(TwoTuple<GlAcctSum, Boolean> glAcctSumNow, GlPostGroupSum glPostGroupSum, Map<String, GlSubject> acSubjectMap, long diffDays, Date runDate) {

        //根据账户和日期范围
        Date tranDate = glPostGroupSum.getTranDate();

        // The subject is not null-checked here because genGlAcctSum has already thrown for an
        // unknown GL code on the same row.
        GlSubject glSubject = acSubjectMap.get(glPostGroupSum.getGlCode());

        // Account state after genGlAcctSum applied the amount; later-day snapshots copy these
        // current balances.
        GlAcctSum glAcctSum = glAcctSumNow.first;

        //标识是否为新账户
        boolean isNewAcct = glAcctSumNow.second;
        //获取所有备份日期范围
        Map<String, Object> queryDate = new HashMap<>();
        // Finds snapshot dates linked to the transaction date through the getBackupDate query;
        // only days in this list get snapshot rows written.
        queryDate.put("backupDate", tranDate);
        List<GlAcctSumHist> accSumHists = glAcctSumHistDao.selectList("getBackupDate", queryDate);
        // With no snapshot dates there is nothing to correct, so the method stops.
        if (BusiUtil.isNull(accSumHists)) {
            //如果备份日期不存在 则直接返回
            return;
        }
        // Days are matched by Date equality, so a day counts only when the computed date equals a
        // listed backup date exactly.
        List<Date> dateList = accSumHists.stream().map(GlAcctSumHist::getBackupDate).collect(Collectors.toList());

        // Counts days that have no snapshot date; i equals this counter only on the first day that
        // has one, because then every earlier day was missing.
        int firstUpDate = 0;
        // A newly opened account has no snapshot history, so a row is created for each listed day.
        if (isNewAcct) {
            //如果是新账户，直接生成，不根据 开户、销户日期过滤
            /**
             *  oldActualbal为0
             *  curActualBal为当前实际余额
             *  curTranAmt为发生额
             */
            for (int i = 0; i < diffDays; i++) {

                // The loop covers diffDays days from the transaction date; for example diffDays 3
                // gives the transaction date and the two days after it.
                Date theDate = DateUtils.addDays(tranDate, i);

                // Days without a snapshot date are skipped but counted, which shifts the first-day
                // test.
                if (!dateList.contains(theDate)) {
                    firstUpDate++;
                } else {

                    // A new snapshot row starts as a copy of the account, then gets the day's date
                    // and its month period code.
                    GlAcctSumHist glAcctSumHist = GlAcctSumToGlAcctSumHistConvert.INSTANCE.to(glAcctSum);
                    glAcctSumHist.setBackupDate(theDate);
                    glAcctSumHist.setPeriodNo(getPeriodNo(theDate));
                    // Example: if the transaction date has no snapshot date but the next two days
                    // do, the counter becomes 1 at i 0, i 1 matches and gets the transaction
                    // amounts and zero prior balances, and i 2 does not.
                    if (i == firstUpDate) {
                        glAcctSumHist.setLastActualBal(BigDecimal.ZERO);
                        glAcctSumHist.setLastDrActualBal(BigDecimal.ZERO);
                        glAcctSumHist.setLastCrActualBal(BigDecimal.ZERO);
                        glAcctSumHist.setCrTranAmt(glPostGroupSum.getCrTranAmt());
                        glAcctSumHist.setDrTranAmt(glPostGroupSum.getDrTranAmt());

                    } else {

                        // Later days start from the account's current balances and record no
                        // transaction amounts of their own.
                        glAcctSumHist.setLastActualBal(glAcctSum.getActualBal());
                        glAcctSumHist.setLastDrActualBal(glAcctSum.getDrActualBal());
                        glAcctSumHist.setLastCrActualBal(glAcctSum.getCrActualBal());
                        glAcctSumHist.setCrTranAmt(BigDecimal.ZERO);
                        glAcctSumHist.setDrTranAmt(BigDecimal.ZERO);

                    }


                    // Each listed day gets exactly one inserted row here.
                    glAcctSumHistDao.insert(glAcctSumHist);
                }

            }

        } else {
            //如果不是新账户 还需要根据 开户、销户日期过滤

            List<GlAcctSumHist> glAcctSumHists = glAcctSumHistDao.selectOldAcctSum(glAcctSum.getInternalKey(), glPostGroupSum.getTranDate(), glAcctSum.getBranch());

            // An existing account's snapshots from the transaction date on are adjusted in place;
            // when none are returned, rows are created as for a new account.
            if (BusiUtil.isNotNull(glAcctSumHists)) {

                // Groups the returned snapshots by backup date, so several rows for one day are
                // all adjusted.
                Map<Date, List<GlAcctSumHist>> histMap = glAcctSumHists.stream()
                    .collect(Collectors.groupingBy(e -> e.getBackupDate()));

                // Uses the same day walk and first-day counter as the new-account branch.
                for (int i = 0; i < diffDays; i++) {
                    Date theDate = DateUtils.addDays(tranDate, i);
                    if (!dateList.contains(theDate)) {
                        firstUpDate++;
                    } else {

                        // The snapshots for this day, or null when the account has none on it.
                        List<GlAcctSumHist> acctSumHistList = histMap.get(theDate);
                        if (BusiUtil.isNotNull(acctSumHistList)) {
                            for (GlAcctSumHist glAcctSumHist : acctSumHistList) {
                                if (BusiUtil.isNotNull(glAcctSumHist)) {
                                    // The back-dated amount changes the balance of every day from
                                    // the transaction date on; the group amount is added without a
                                    // null default.
                                    glAcctSumHist.setActualBal(BusiUtil.nvl(glAcctSumHist.getActualBal(), BigDecimal.ZERO).add(glPostGroupSum.getAmount()));
                                    setCrDrActualBal(glAcctSumHist, glSubject);

                                    // On the first snapshot day the group's credit and debit
                                    // amounts are added to the day's amounts, and its prior
                                    // balance stays as it was.
                                    if (i == firstUpDate) {
                                        glAcctSumHist.setCrTranAmt(BusiUtil.nvl(glAcctSumHist.getCrTranAmt(), BigDecimal.ZERO).add(glPostGroupSum.getCrTranAmt()));
                                        glAcctSumHist.setDrTranAmt(BusiUtil.nvl(glAcctSumHist.getDrTranAmt(), BigDecimal.ZERO).add(glPostGroupSum.getDrTranAmt()));
                                    } else {
                                        // On later days the prior balance also shifts by the
                                        // amount; for example amount 100 on a day with balance
                                        // 1000 and prior 1000 gives 1100 and 1100.
                                        glAcctSumHist.setLastActualBal(BusiUtil.nvl(glAcctSumHist.getLastActualBal(), BigDecimal.ZERO).add(glPostGroupSum.getAmount()));
                                        setLastCrDrActualBal(glAcctSumHist, glSubject);
                                    }
                                    // Writes the adjusted snapshot back by its primary key.
                                    glAcctSumHistDao.updateByPrimaryKey(glAcctSumHist);

                                } else {
                                    GlAcctSumHist glAcctSumHistNew = GlAcctSumToGlAcctSumHistConvert.INSTANCE.to(glAcctSum);
                                    glAcctSumHistNew.setBackupDate(theDate);
                                    glAcctSumHistNew.setPeriodNo(getPeriodNo(theDate));
                                    if (i == firstUpDate) {
                                        glAcctSumHistNew.setLastActualBal(BigDecimal.ZERO);
                                        glAcctSumHistNew.setLastDrActualBal(BigDecimal.ZERO);
                                        glAcctSumHistNew.setLastCrActualBal(BigDecimal.ZERO);
                                        glAcctSumHistNew.setCrTranAmt(glPostGroupSum.getCrTranAmt());
                                        glAcctSumHistNew.setDrTranAmt(glPostGroupSum.getDrTranAmt());

                                    } else {
                                        glAcctSumHistNew.setLastActualBal(glAcctSum.getActualBal());
                                        glAcctSumHistNew.setLastDrActualBal(glAcctSum.getDrActualBal());
                                        glAcctSumHistNew.setLastCrActualBal(glAcctSum.getCrActualBal());
                                        glAcctSumHistNew.setCrTranAmt(BigDecimal.ZERO);
                                        glAcctSumHistNew.setDrTranAmt(BigDecimal.ZERO);

                                    }

                                    glAcctSumHistDao.insert(glAcctSumHistNew);
                                }

                            }
                        } else {

                            //当日无备份记录且交易日期与运行日期同月时，补充插入备份记录
                            if (DateUtils.diffMonths(runDate, glPostGroupSum.getTranDate()) == 0) {

                                // A day with a snapshot date but no row for this account gets a
                                // new row, only when DateUtils.diffMonths of the run date and
                                // transaction date is 0.
                                GlAcctSumHist theGlAcctHist = GlAcctSumToGlAcctSumHistConvert.INSTANCE.to(glAcctSum);
                                theGlAcctHist.setBackupDate(theDate);
                                theGlAcctHist.setPeriodNo(getPeriodNo(theDate));
                                // Same first-day rule as elsewhere: zero prior balances with the
                                // transaction amounts, otherwise the current balances with zero
                                // amounts.
                                if (i == firstUpDate) {
                                    theGlAcctHist.setLastActualBal(BigDecimal.ZERO);
                                    theGlAcctHist.setLastDrActualBal(BigDecimal.ZERO);
                                    theGlAcctHist.setLastCrActualBal(BigDecimal.ZERO);
                                    theGlAcctHist.setCrTranAmt(glPostGroupSum.getCrTranAmt());
                                    theGlAcctHist.setDrTranAmt(glPostGroupSum.getDrTranAmt());
                                } else {
                                    theGlAcctHist.setLastActualBal(glAcctSum.getActualBal());
                                    theGlAcctHist.setLastDrActualBal(glAcctSum.getDrActualBal());
                                    theGlAcctHist.setLastCrActualBal(glAcctSum.getCrActualBal());
                                    theGlAcctHist.setCrTranAmt(BigDecimal.ZERO);
                                    theGlAcctHist.setDrTranAmt(BigDecimal.ZERO);

                                }
                                // Inserted only for days in the same month case; other days
                                // without a row are left without one.
                                glAcctSumHistDao.insert(theGlAcctHist);
                            }
                        }
                    }
                }

            } else {

                // No existing snapshots for this account, so a row is inserted for each listed day
                // as for a new account.
                for (int i = 0; i < diffDays; i++) {
                    Date theDate = DateUtils.addDays(tranDate, i);
                    if (!dateList.contains(theDate)) {
                        firstUpDate++;
                    } else {
                        // Built from the updated account, so every created row records the balance
                        // after this posting.
                        GlAcctSumHist glAcctSumHistNew = GlAcctSumToGlAcctSumHistConvert.INSTANCE.to(glAcctSum);
                        glAcctSumHistNew.setBackupDate(theDate);
                        glAcctSumHistNew.setPeriodNo(getPeriodNo(theDate));
                        if (i == firstUpDate) {
                            glAcctSumHistNew.setLastActualBal(BigDecimal.ZERO);
                            glAcctSumHistNew.setLastDrActualBal(BigDecimal.ZERO);
                            glAcctSumHistNew.setLastCrActualBal(BigDecimal.ZERO);
                            glAcctSumHistNew.setCrTranAmt(glPostGroupSum.getCrTranAmt());
                            glAcctSumHistNew.setDrTranAmt(glPostGroupSum.getDrTranAmt());

                        } else {
                            glAcctSumHistNew.setLastActualBal(glAcctSum.getActualBal());
                            glAcctSumHistNew.setLastDrActualBal(glAcctSum.getDrActualBal());
                            glAcctSumHistNew.setLastCrActualBal(glAcctSum.getCrActualBal());
                            glAcctSumHistNew.setCrTranAmt(BigDecimal.ZERO);
                            glAcctSumHistNew.setDrTranAmt(BigDecimal.ZERO);

                        }

                        glAcctSumHistDao.insert(glAcctSumHistNew);
                    }
                }
            }

        }
    }


    /**
     * Builds a month period code "M" plus DateUtils.getMonth of the date; it never returns "YM".
     */
    private String getPeriodNo(Date tranDate) {
        int month = DateUtils.getMonth(tranDate);
        String periodNo = "M" + month;
        return periodNo;
    }

    /**
     * 获取账户信息
     * 判定是否存在
     *
     * @param glPostGroupSum
     * @param runDate
     * @param acSubjectMap
     * @param periodNo
     * @return
     */
    private TwoTuple<GlAcctSum, Boolean> genGlAcctSum(GlPostGroupSum glPostGroupSum, Date runDate, Map<String, GlSubject> acSubjectMap, String periodNo) {
        //获取科目
        GlSubject glSubject = acSubjectMap.get(glPostGroupSum.getGlCode());

        // An unknown GL code aborts with COMMON0001 before any account is read or written.
        if (BusiUtil.isNull(glSubject)) {
            throw Exceptions.createException("COMMON0001", glPostGroupSum.getGlCode());
        }
        //获取账户
        GlAcctSum glAcctSum = glAcctSumDao.selectAcctSumWithSystem(glPostGroupSum.getBranch(), glPostGroupSum.getCcy(), glPostGroupSum.getClientNo(), glPostGroupSum.getGlCode(),
            glPostGroupSum.getProfitCenter(), glPostGroupSum.getSeqNo(), glPostGroupSum.getCompany(), glPostGroupSum.getGroupClient(), glPostGroupSum.getSystemId());

        // The account is found by nine key values; a match is updated in place and reported as not
        // new.
        if (BusiUtil.isNotNull(glAcctSum)) {
            //更新账户 占用bal净发生额、netcr、netdr
            glAcctSum.setActualBal(BusiUtil.nvl(glAcctSum.getActualBal(), BigDecimal.ZERO).add(BusiUtil.nvl(glPostGroupSum.getAmount(), BigDecimal.ZERO)));

            // Recomputes the debit and credit sides from the new signed balance so all three
            // balance fields stay consistent.
            setCrDrActualBal(glAcctSum, glSubject);
            // Stamps the account with the run date as a string, not the transaction date of the
            // group sum.
            glAcctSum.setTranTimestamp(BusiUtil.convertDate2Str(runDate));

            glAcctSumDao.updateByPrimaryKey(glAcctSum);

            // The false flag tells genOldGlAcctSum to adjust existing snapshots instead of
            // creating all of them.
            return new TwoTuple<>(glAcctSum, false);
        } else {

            // No match, so a new account is built from the group sum's key fields.
            GlAcctSum openGlAcctSum = new GlAcctSum();

            openGlAcctSum.setBranch(glPostGroupSum.getBranch());
            openGlAcctSum.setCcy(glPostGroupSum.getCcy());
            openGlAcctSum.setClientNo(glPostGroupSum.getClientNo());
            openGlAcctSum.setGlCode(glPostGroupSum.getGlCode());
            // A null profit center defaults to "99" on the new account, while the lookup above
            // used the raw value.
            openGlAcctSum.setProfitCenter((String) BusiUtil.nvl(glPostGroupSum.getProfitCenter(), "99"));
            openGlAcctSum.setSeqNo(glPostGroupSum.getSeqNo());
            openGlAcctSum.setCompany(glPostGroupSum.getCompany());
            openGlAcctSum.setGroupClient(glPostGroupSum.getGroupClient());
            openGlAcctSum.setSystemId(glPostGroupSum.getSystemId());
            //set amt
            openGlAcctSum.setActualBal(glPostGroupSum.getAmount());

            // The opening balance is the group amount; a null amount becomes zero inside
            // setCrDrActualBal.
            setCrDrActualBal(openGlAcctSum, glSubject);

            //新增
            GlAcctSum insertGlAcctSum = glAcctManager.openGlAcctSum(openGlAcctSum);

            // Returns the account given back by the manager, flagged true as new.
            return new TwoTuple<>(insertGlAcctSum, true);
        }
    }

    /**
     * Splits the signed balance, debit positive, into sides after defaulting nulls to zero; a
     * credit subject with balance -300 gets credit 300 and debit 0.
     */
    private void setCrDrActualBal(GlAcctSum glAcctSum, GlSubject glSubject) {
        glAcctSum.setActualBal(BusiUtil.nvl(glAcctSum.getActualBal(), BigDecimal.ZERO));
        glAcctSum.setDrActualBal(BusiUtil.nvl(glAcctSum.getDrActualBal(), BigDecimal.ZERO));
        glAcctSum.setCrActualBal(BusiUtil.nvl(glAcctSum.getCrActualBal(), BigDecimal.ZERO));
        // Debit subjects keep the whole balance on the debit side, even when it is negative.
        if (BusiUtil.isEquals(glSubject.getBalanceWay(), "D")) {
            glAcctSum.setDrActualBal(glAcctSum.getActualBal());
            glAcctSum.setCrActualBal(BigDecimal.ZERO);
        } else if (BusiUtil.isEquals(glSubject.getBalanceWay(), "C")) {
            glAcctSum.setDrActualBal(BigDecimal.ZERO);
            glAcctSum.setCrActualBal(glAcctSum.getActualBal().negate());
        } else {
            // Dual subjects choose the side by sign; zero goes to the debit side, and -50 becomes
            // credit 50.
            if (glAcctSum.getActualBal().compareTo(BigDecimal.ZERO) >= 0) {//大于零借方
                glAcctSum.setDrActualBal(glAcctSum.getActualBal());
                glAcctSum.setCrActualBal(BigDecimal.ZERO);
            } else {//小于零贷方

                glAcctSum.setDrActualBal(BigDecimal.ZERO);
                glAcctSum.setCrActualBal(glAcctSum.getActualBal().negate());

            }
        }
    }

    /**
     * Same splitting rule as the account version, applied to a snapshot's current balance after
     * genOldGlAcctSum adds the amount.
     */
    private void setCrDrActualBal(GlAcctSumHist glAcctSum, GlSubject glSubject) {
        glAcctSum.setActualBal(BusiUtil.nvl(glAcctSum.getActualBal(), BigDecimal.ZERO));
        glAcctSum.setDrActualBal(BusiUtil.nvl(glAcctSum.getDrActualBal(), BigDecimal.ZERO));
        glAcctSum.setCrActualBal(BusiUtil.nvl(glAcctSum.getCrActualBal(), BigDecimal.ZERO));
        if (BusiUtil.isEquals(glSubject.getBalanceWay(), "D")) {
            glAcctSum.setDrActualBal(glAcctSum.getActualBal());
            glAcctSum.setCrActualBal(BigDecimal.ZERO);
        } else if (BusiUtil.isEquals(glSubject.getBalanceWay(), "C")) {
            glAcctSum.setDrActualBal(BigDecimal.ZERO);
            glAcctSum.setCrActualBal(glAcctSum.getActualBal().negate());
        } else {
            if (glAcctSum.getActualBal().compareTo(BigDecimal.ZERO) >= 0) {//大于零借方
                glAcctSum.setDrActualBal(glAcctSum.getActualBal());
                glAcctSum.setCrActualBal(BigDecimal.ZERO);
            } else {//小于零贷方

                glAcctSum.setDrActualBal(BigDecimal.ZERO);
                glAcctSum.setCrActualBal(glAcctSum.getActualBal().negate());

            }
        }
    }

    /**
     * Same splitting rule applied to a snapshot's prior-day balance, used on later days where that
     * balance also moved.
     */
    private void setLastCrDrActualBal(GlAcctSumHist glAcctSum, GlSubject glSubject) {
        glAcctSum.setLastActualBal(BusiUtil.nvl(glAcctSum.getLastActualBal(), BigDecimal.ZERO));
        glAcctSum.setLastDrActualBal(BusiUtil.nvl(glAcctSum.getLastDrActualBal(), BigDecimal.ZERO));
        glAcctSum.setLastCrActualBal(BusiUtil.nvl(glAcctSum.getLastCrActualBal(), BigDecimal.ZERO));
        if (BusiUtil.isEquals(glSubject.getBalanceWay(), "D")) {
            glAcctSum.setLastDrActualBal(glAcctSum.getLastActualBal());
            glAcctSum.setLastCrActualBal(BigDecimal.ZERO);
        } else if (BusiUtil.isEquals(glSubject.getBalanceWay(), "C")) {
            glAcctSum.setLastDrActualBal(BigDecimal.ZERO);
            glAcctSum.setLastCrActualBal(glAcctSum.getLastActualBal().negate());
        } else {
            if (glAcctSum.getLastActualBal().compareTo(BigDecimal.ZERO) >= 0) {//大于零借方
                glAcctSum.setLastDrActualBal(glAcctSum.getLastActualBal());
                glAcctSum.setLastCrActualBal(BigDecimal.ZERO);
            } else {//小于零贷方

                glAcctSum.setLastDrActualBal(BigDecimal.ZERO);
                glAcctSum.setLastCrActualBal(glAcctSum.getLastActualBal().negate());

            }
        }
    }

}
