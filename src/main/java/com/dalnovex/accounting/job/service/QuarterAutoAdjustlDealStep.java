/*
 * Runs a quarter-end and year-end batch step that first posts pending reversals of earlier
 * automatic adjustments and then builds new automatic adjustment vouchers for a fixed set of
 * project numbers. exe reads the system run date, totals the reversal detail amounts per GL code
 * into a map, posts those details and marks their headers and details as reversed. It then walks
 * the active adjustment parameters. For each one, addGlAdjustRptDetail turns every parameter
 * detail into a report line whose amount is a base balance, corrected by that map, times a rule
 * factor. getDiffdetail adds a balancing credit line when debits and credits differ, getRptMain
 * fills the header totals, and the manager persists and posts the voucher and, where configured,
 * creates its reversal records.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlAdjustParam;
import com.dalnovex.accounting.dbmodel.GlAdjustParamDetail;
import com.dalnovex.accounting.dbmodel.GlAdjustRptDetail;
import com.dalnovex.accounting.dbmodel.GlAdjustRptMain;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlAdjustParamDao;
import com.dalnovex.accounting.engine.dao.impl.GlAdjustParamDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlAdjustRptDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlAdjustRptMainDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.fileaccess.enums.AdjustStatusEnum;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.manager.GlAccountAdjustCheckManager;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.tuple.FourTuple;
import com.dalnovex.comet.commons.utils.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 季度自动调账处理
 */
@Service("quarterAutoAdjustlDealStep")
public class QuarterAutoAdjustlDealStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(QuarterAutoAdjustlDealStep.class);
    /**
     * Injected collaborators: the DAOs read system dates, parameters and report records, and the
     * check manager persists report records, posts entries and computes base balances.
     */
    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private GlAdjustParamDao glAdjustParamDao;

    @Resource
    private GlAdjustParamDetailDao glAdjustParamDetailDao;

    @Resource
    private GlAdjustRptMainDao glAdjustRptMainDao;

    @Resource
    private GlAdjustRptDetailDao glAdjustRptDetailDao;

    @Resource
    private GlAccountAdjustCheckManager glAccountAdjustCheckManager;

    @Resource
    private BranchService branchService;

    /**
     * Project numbers that limit both the reversal lookup and the adjustment parameter query in
     * exe.
     */
    private static final String[] PROJECT_NO_DYSDS = {"1001", "1007"};
    private static final String ADJUST_KIND_02 = "2";
    private static final String BAL = "1";
    private static final String USER_ID = "EOD";
    private static final String STATUS_A = "A";
    private static final String CBT = "CBT";
    private static final String REVERSAL_FLAG_1 = "1";
    private static final String DIFF_ERROR_MSG = "自动调账出现差额且未配置差额平账科目，请检查参数！";

    /**
     * Frequency codes compared against the parameter's adjust frequency to choose the reversal
     * date; only DAY and MONTH are tested in exe.
     */
    public static final String DAY = "D1";
    public static final String MONTH = "ML";
    public static final String YEAR = "YL";




    /**
     * Does nothing unless the run date equals the last day of its quarter or the last day of its
     * year. The reversal pass must finish before the new vouchers are built, because its per-GL
     * totals feed the base balances used by addGlAdjustRptDetail.
     */
    @Override
    public void exe(NormalStepContext normalStepContext) {

        GlSystem glSystem = glSystemDao.getDate();

        Date tranDate = glSystem.getRunDate();

        if (glSystem.getRunDate().compareTo(DateUtil.getQuarterLastDay(tranDate)) != 0) {
            if (glSystem.getRunDate().compareTo(DateUtil.getYearLastDay(tranDate)) != 0) {
                return;
            }

        }
        Map<String, Object> para = new HashMap<>();
        List<String> projectNoList = new ArrayList<>();
        for (int i = 0; i < PROJECT_NO_DYSDS.length; i++) {
            projectNoList.add(PROJECT_NO_DYSDS[i]);
        }
        para.put("tranDate", glSystem.getRunDate());
        para.put("projectNoList", projectNoList);
        para.put("reversal", "Y");
        para.put("adjustStatus", AdjustStatusEnum.R.getCode());
        // This selects report headers for this run date and these projects that have reversal "Y"
        // and status R. An empty result skips the reversals, and the new adjustments below are
        // still generated.
        List<GlAdjustRptMain> glAdjustRptMainList = glAdjustRptMainDao.selectGlAdjust(para);
        // A null result from the DAO is replaced with an empty list so the loop below simply runs
        // zero times.
        if (BusiUtil.isNull(glAdjustRptMainList)) {
            glAdjustRptMainList = new ArrayList<>();
        }
        // Keyed by GL code. Debits add and credits subtract, so a code with a D line of 500 and a
        // C line of 200 ends at 300.
        Map<String, BigDecimal> reversalMap = new HashMap<>();

        for (GlAdjustRptMain glAdjustRptMain : glAdjustRptMainList) {
            GlAdjustRptDetail param = new GlAdjustRptDetail();
            param.setReference(glAdjustRptMain.getReference());
            param.setAdjustStatus(AdjustStatusEnum.R.getCode());
            param.setReversal("Y");
            // Only open details ("O") are picked up. After posting they are rewritten with status
            // "P" below, so a later run does not select them again.
            param.setStatus("O");
            List<GlAdjustRptDetail> rptDetailList = glAdjustRptDetailDao.selectList(param);
            if (BusiUtil.isNotNull(rptDetailList)) {
                for (GlAdjustRptDetail rptDetail : rptDetailList) {
                    BigDecimal tranAmt = rptDetail.getTranAmt();
                    if (BusiUtil.isEquals(rptDetail.getDrCrFlag(), "C")) {
                        tranAmt = tranAmt.negate();
                    }
                    if (!reversalMap.containsKey(rptDetail.getGlCode())) {
                        reversalMap.put(rptDetail.getGlCode(), tranAmt);
                    } else {
                        BigDecimal reversalTranAmt = reversalMap.get(rptDetail.getGlCode());
                        reversalTranAmt = reversalTranAmt.add(tranAmt);
                        reversalMap.put(rptDetail.getGlCode(), reversalTranAmt);
                    }

                }


            }

            // Posts entries for this header's reversal details before the header and details are
            // marked. This runs for each selected header, whether or not details were found.
            glAccountAdjustCheckManager.createPosts(glSystem, rptDetailList);

            //更新自动调账报表抬头的冲正标志
            GlAdjustRptMain glAdjustRptMainForUpdate = new GlAdjustRptMain();
            glAdjustRptMainForUpdate.setReference(glAdjustRptMain.getReference());
            glAdjustRptMainForUpdate.setReversal("Y");
            glAdjustRptMainForUpdate.setPostDate(glSystem.getRunDate());
            // Timestamp is taken as a formatted string with microsecond precision; the same
            // pattern is used for every timestamp this step writes.
            glAdjustRptMainForUpdate.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));

            //更新自动调账报表明细的冲正标志和状态
            GlAdjustRptDetail glAdjustRptDetailForUpdate = new GlAdjustRptDetail();
            glAdjustRptDetailForUpdate.setReference(glAdjustRptMain.getReference());
            glAdjustRptDetailForUpdate.setReversal("Y");
            glAdjustRptDetailForUpdate.setPostDate(glSystem.getRunDate());
            glAdjustRptDetailForUpdate.setStatus("P");
            glAdjustRptDetailForUpdate.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));

            // Both updates match on the reference of the header being processed, setting reversal
            // "Y" and today's post date; the detail update also moves status to "P".
            glAdjustRptMainDao.updateByReferenceAndReversal(glAdjustRptMainForUpdate);
            glAdjustRptDetailDao.updateByReferenceAndReversal(glAdjustRptDetailForUpdate);


        }
        Map<String, Object> param = new HashMap<>();
        param.put("projectNoList", projectNoList);
        param.put("status", STATUS_A);
        // Only parameters in status A for the same project numbers produce new vouchers. Each
        // parameter yields one voucher with its own reference.
        List<GlAdjustParam> paramList = glAdjustParamDao.selectGlAdjustParam(param);
        for (GlAdjustParam adjustParam : paramList) {
            //获取单据流水号:输入系统日期自增序列
            String reference = GlSequences.getReferenceNo(DateUtil.formatDate(glSystem.getRunDate()));
            //分行/币种/客户组
            String ccy = null;
            // These five values are overwritten on each detail iteration, so the header and
            // balancing line use whatever the last parameter detail carried; with no details they
            // stay null.
            String branch = null;
            String remark = null;
            String subjtect = null;
            String groupClient = null;
            Date postDate = null;
            BigDecimal amount = BigDecimal.ZERO;
            BigDecimal diffAmount = BigDecimal.ZERO;

            //表头
            GlAdjustRptMain rptMain = new GlAdjustRptMain();
            //明细
            List<GlAdjustRptDetail> rptDetails = new ArrayList<>();

            //冲正日期
            if (BusiUtil.isEquals(adjustParam.getAutoReversalFlag(), "Y")) {
                //自动冲正时,冲正日期取下一个营业日或下一个自然月月末
                if (BusiUtil.isEquals(adjustParam.getAdjustFreq(), DAY)) {
                    // When auto reversal is "Y", the reversal date is the next run date for daily
                    // frequency, or the month-end of the month after the run date for monthly
                    // frequency. For any other frequency, or without auto reversal, it stays null.
                    postDate = glSystem.getNextRunDate();
                } else if (BusiUtil.isEquals(adjustParam.getAdjustFreq(), MONTH)) {
                    postDate = DateUtil.getMonthLastDay(DateUtil.addMonths(tranDate, 1));
                }
            }
            //循环得到报表明细信息
            GlAdjustParamDetail glAdjustParamDetail = new GlAdjustParamDetail();
            glAdjustParamDetail.setProjectNo(adjustParam.getProjectNo());
            List<GlAdjustParamDetail> paramDetailList = glAdjustParamDetailDao.selectList(glAdjustParamDetail);
            // Item numbers are the loop index as text: "0" to "n-1" for configured lines, with "n"
            // reserved for a balancing line.
            for (Integer i = 0; i < paramDetailList.size(); i++) {
                GlAdjustParamDetail adjustParamDetail = paramDetailList.get(i);
                branch = adjustParamDetail.getBranch();
                ccy = adjustParamDetail.getCcy();
                groupClient = adjustParamDetail.getGroupClient();
                subjtect = adjustParamDetail.getDiffSubject();
                remark = adjustParamDetail.getNarrative();
                GlAdjustRptDetail detail = new GlAdjustRptDetail();

                // The return value is signed: a credit returns its amount and a debit returns its
                // negation. diffAmount therefore ends as credits minus debits.
                amount = addGlAdjustRptDetail(glSystem, tranDate, adjustParam, reference, String.valueOf(i), postDate, amount, adjustParamDetail, detail,reversalMap);
                rptDetails.add(detail);
                //得到差额
                diffAmount = diffAmount.add(amount);
            }
            // An imbalance needs a balancing subject, taken from the last parameter detail.
            // Without one a business exception stops the run before this parameter's records are
            // persisted. Work already done for earlier parameters and reversals in this call has
            // been handed to the manager by then.
            if (diffAmount.compareTo(BigDecimal.ZERO) != 0) {
                if (BusiUtil.isNull(subjtect)) {
                    throw BusiUtil.createBusinessException(DIFF_ERROR_MSG);
                }
            }
            if (diffAmount.compareTo(BigDecimal.ZERO) != 0) {
                GlAdjustRptDetail detail = new GlAdjustRptDetail();
                // The balancing line is a credit of the negated difference. For credits 100 and
                // debits 80, diffAmount is 20 and the line is C with -20, so the credit total
                // becomes 80 and matches the debits.
                getDiffdetail(glSystem, tranDate, adjustParam, reference, String.valueOf(paramDetailList.size()), branch, ccy, groupClient, subjtect, remark, postDate, diffAmount.negate(), detail);
                rptDetails.add(detail);
            }
            //计算贷方笔数,贷方合计,借方笔数,借方合计
            BigDecimal mainCrAmt = BigDecimal.ZERO;
            BigDecimal crItemNo = BigDecimal.ZERO;
            BigDecimal mainDrAmt = BigDecimal.ZERO;
            BigDecimal drItemNo = BigDecimal.ZERO;
            // Lines are counted as credits only when flagged "C"; every other flag counts as
            // debit. The balancing line is included, possibly with a negative amount.
            for (GlAdjustRptDetail glAdjustRptDetail : rptDetails) {
                if (BusiUtil.isEquals(glAdjustRptDetail.getDrCrFlag(), "C")) {
                    crItemNo = crItemNo.add(BigDecimal.ONE);
                    mainCrAmt = mainCrAmt.add(glAdjustRptDetail.getTranAmt());
                } else {
                    drItemNo = drItemNo.add(BigDecimal.ONE);
                    mainDrAmt = mainDrAmt.add(glAdjustRptDetail.getTranAmt());
                }
            }
            // Order matters: credit count, credit total, debit count, debit total, as getRptMain
            // reads them by position.
            FourTuple<BigDecimal, BigDecimal, BigDecimal, BigDecimal> mainTranInfos = new FourTuple<>(crItemNo, mainCrAmt, drItemNo, mainDrAmt);
            getRptMain(glSystem, tranDate, adjustParam, reference, branch, ccy, REVERSAL_FLAG_1, groupClient, mainTranInfos, postDate, rptMain);

            //落库自动调账报表头
            glAccountAdjustCheckManager.makeRptMain(rptMain);
            //落库自动调账报表头明细
            List<GlAdjustRptDetail> glAdjustRptDetails1 = glAccountAdjustCheckManager.makeDetail(rptDetails);
            //调用创建分录
            glAccountAdjustCheckManager.createPosts(glSystem, glAdjustRptDetails1);

            // Records are saved and posted first. The reversal header and details are created only
            // afterwards, from the saved header and the list makeDetail returned.
            if (BusiUtil.isEquals(adjustParam.getAutoReversalFlag(), "Y")) {
                // 创建冲正表头
                GlAdjustRptMain glAdjustRptMainReversal = glAccountAdjustCheckManager.createRptMainReversal(tranDate, rptMain);
                // 登记冲正表头
                glAccountAdjustCheckManager.makeRptMain(glAdjustRptMainReversal);
                // Same list object, not a copy. Posting above has already run, so changes made to
                // its elements by createRptDetailReversal cannot affect those entries.
                List<GlAdjustRptDetail> glAdjustRptDetailReversals = glAdjustRptDetails1;
                // 创建冲正明细流水
                glAccountAdjustCheckManager.createRptDetailReversal(tranDate, rptMain.getReversalOrMaturity(), glAdjustRptDetailReversals);
                // 登记自动调账报表冲正明细流水
                if (BusiUtil.isNotNull(glAdjustRptDetailReversals)) {
                    glAccountAdjustCheckManager.makeDetail(glAdjustRptDetailReversals);
                }
            }
        }

    }


    /**
     * 生成调账报表明细
     *
     * @param glSystem         系统信息
     * @param tranDate         交易日期
     * @param adjustParam      调帐参数
     * @param reference        调账流水号
     * @param id               循环的id
     * @param postDate         冲正日期
     * @param amount           上一笔返回的金额
     * @param adjustParamDetail 配置表中的参数
     * @param detail           明细表
     * @param reversalMap      按科目汇总的冲正金额
     * @return 借方时为本笔金额的负数，否则为本笔金额
     */
    private BigDecimal addGlAdjustRptDetail(GlSystem glSystem, Date tranDate, GlAdjustParam adjustParam, String reference, String id, Date postDate, BigDecimal amount, GlAdjustParamDetail adjustParamDetail, GlAdjustRptDetail detail,Map<String, BigDecimal> reversalMap) {
        // Copies identity fields from the parameter detail and the voucher reference. The itemNo
        // keeps the detail's position within the voucher.
        detail.setChannelSeqNo(reference);
        detail.setReference(reference);
        detail.setBranch(adjustParamDetail.getBranch());
        detail.setCcy(adjustParamDetail.getCcy());
        detail.setItemNo(id);
        detail.setDrCrFlag(adjustParamDetail.getDrCrFlag());
        detail.setGlCode(adjustParamDetail.getGlCode());


        //获取基准余额
        BigDecimal sumActualBal = glAccountAdjustCheckManager.sumActualBalCalcul(adjustParamDetail.getBaseBranch(), CBT, glSystem.getRunDate(), adjustParamDetail.getBaseSubject());
        if (reversalMap.containsKey(adjustParamDetail.getBaseSubject())) {
            sumActualBal = sumActualBal.add(BusiUtil.nvl(reversalMap.get(adjustParamDetail.getBaseSubject()), BigDecimal.ZERO));

        }
        // Amount is base balance times the rule factor, parsed from the rule string, rounded
        // half-up to two decimals. For example, a balance of 1000.00 with rule "0.25" gives
        // 250.00. A rule that is not numeric makes new BigDecimal throw NumberFormatException.
        BigDecimal amounts = (sumActualBal.multiply(new BigDecimal(adjustParamDetail.getAmtRule()))).setScale(2, BigDecimal.ROUND_HALF_UP);
        detail.setTranAmt(amounts);

        detail.setRemark(adjustParamDetail.getNarrative());
        detail.setSystemId("GLS");
        // A null group client falls back to a fixed default code, the same default getDiffdetail
        // uses.
        detail.setGroupClient((String) BusiUtil.nvl(adjustParamDetail.getGroupClient(), "BOS001"));
        detail.setReversal("N");
        detail.setTranDate(tranDate);
        detail.setAdjustStatus(AdjustStatusEnum.C.getCode());
        detail.setAdjustKind(ADJUST_KIND_02);
        detail.setStatus("P");
        detail.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        // Detail post date is the transaction date. The reversal date is carried on the header
        // through getRptMain, not on the lines.
        detail.setPostDate(tranDate);
        detail.setCompany(glSystem.getCompany());
        detail.setProjectNo(adjustParamDetail.getProjectNo());
        detail.setProfitCenter("99");
        detail.setAcctSeqNo(BAL);
        // Client number is the branch's internal client, looked up through the branch service for
        // each line.
        detail.setClientNo(branchService.query(detail.getBranch()).getInternalClient());
        detail.setPeriodNo(glSystem.getPeriodNo());

        // A debit line returns the negation of its own amount, a credit line its amount.
        amount = amounts;
        if (BusiUtil.isEquals(adjustParamDetail.getDrCrFlag(), "D")) {
            amount = amounts.negate();
        }
        return amount;
    }

    /**
     * 得到报表明细的差额明细
     *
     * @param glSystem       系统信息
     * @param tranDate       交易日期
     * @param adjustParam    调账参数
     * @param reference      调账流水号
     * @param id             循环id
     * @param postDate       入账日期
     * @param diffAmount     差额
     * @param branch         分行
     * @param ccy            币种
     * @param groupClient    客户组
     * @param subjtect       差额平账科目
     * @param remark         备注
     * @param detail         差额详情对象
     */
    private void getDiffdetail(GlSystem glSystem, Date tranDate, GlAdjustParam adjustParam, String reference, String id, String branch, String ccy, String groupClient, String subjtect, String remark, Date postDate, BigDecimal diffAmount, GlAdjustRptDetail detail) {

        detail.setChannelSeqNo(reference);
        detail.setReference(reference);
        detail.setBranch(branch);
        detail.setCcy(ccy);
        detail.setItemNo(id);
        // Always flagged credit. The sign of the amount passed in decides which side is actually
        // balanced, as the caller passes the negated difference.
        detail.setDrCrFlag("C");
        detail.setGlCode(subjtect);
        detail.setTranAmt(diffAmount);
        detail.setRemark(remark);
        detail.setSystemId("GLS");
        detail.setGroupClient((String) BusiUtil.nvl(groupClient, "BOS001"));
        detail.setReversal("N");
        detail.setTranDate(tranDate);
        detail.setAdjustStatus(AdjustStatusEnum.C.getCode());
        detail.setAdjustKind(ADJUST_KIND_02);
        detail.setStatus("P");
        detail.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        detail.setPostDate(tranDate);
        detail.setCompany(glSystem.getCompany());
        detail.setProjectNo(adjustParam.getProjectNo());
        detail.setProfitCenter("99");
        detail.setAcctSeqNo(BAL);
        // Uses the branch left from the last parameter detail, so the branch lookup depends on
        // that row having a branch.
        detail.setClientNo(branchService.query(branch).getInternalClient());
        detail.setPeriodNo(glSystem.getPeriodNo());

    }

    /**
     * 创建报表master
     *
     * @param glSystem          系统信息
     * @param tranDate          交易日期
     * @param adjustParam       调账参数
     * @param reference         调账流水号
     * @param branch            分行
     * @param ccy               币种
     * @param reversalFlag      冲正标志
     * @param groupClient       客户组
     * @param mainTranInfos     贷方笔数,贷方合计,借方笔数,借方合计
     * @param postDate          冲正日期
     * @param rptMain           抬头对象
     */
    private void getRptMain(GlSystem glSystem, Date tranDate, GlAdjustParam adjustParam, String reference, String branch, String ccy, String reversalFlag, String groupClient, FourTuple<BigDecimal, BigDecimal, BigDecimal, BigDecimal> mainTranInfos, Date postDate, GlAdjustRptMain rptMain) {
        // The header amount is fixed at zero; the debit and credit totals go into their own
        // fields.
        rptMain.setChannelSeqNo(reference);
        rptMain.setReference(reference);
        rptMain.setBranch(branch);
        rptMain.setCcy(ccy);
        rptMain.setTranAmt(BigDecimal.ZERO);
        rptMain.setNarrative(adjustParam.getProjectName() + "自动调账");
        rptMain.setSystemId("GLS");
        rptMain.setGroupClient(groupClient);
        rptMain.setReversalFlag(reversalFlag);
        // The reversal date chosen in exe, or null, is stored here. exe later passes it to
        // createRptDetailReversal.
        rptMain.setReversalOrMaturity(postDate);
        rptMain.setTranDate(tranDate);
        rptMain.setPostDate(tranDate);
        rptMain.setAdjustStatus(AdjustStatusEnum.C.getCode());
        rptMain.setAdjustKind(ADJUST_KIND_02);
        // Counts are held as BigDecimal in the tuple and converted through their text form. An
        // integer-valued count such as 3 prints as "3" and parses cleanly.
        rptMain.setCrNoItems(Integer.parseInt(mainTranInfos.first.toString()));
        rptMain.setCrAmt(mainTranInfos.second);
        rptMain.setDrNoItems(Integer.parseInt(mainTranInfos.three.toString()));
        rptMain.setDrAmt(mainTranInfos.four);
        // The fixed end-of-day user is recorded as both entering and approving user.
        rptMain.setUserId(USER_ID);
        rptMain.setApprUserId(USER_ID);
        rptMain.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        rptMain.setReversal("N");
        rptMain.setCompany(glSystem.getCompany());
    }

}
