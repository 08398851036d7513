/*
 * Runs the end-of-day automatic adjustment for every active adjustment project that falls due on
 * the next run date. For each project, exe turns each parameter detail into a journal detail whose
 * amount is a rounded share of a balance. It then nets debits against credits and adds one credit
 * line on the configured difference subject, so that the project's entries balance. The main
 * record, its details and their postings are saved through GlAccountAdjustCheckManager, and
 * projects flagged for auto reversal also get reversal records. The private builders only fill
 * objects that exe passes in, while exe owns the running totals, the item numbering and the final
 * update of the project's deal dates.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlAdjustParam;
import com.dalnovex.accounting.dbmodel.GlAdjustParamDetail;
import com.dalnovex.accounting.dbmodel.GlAdjustRptDetail;
import com.dalnovex.accounting.dbmodel.GlAdjustRptLog;
import com.dalnovex.accounting.dbmodel.GlAdjustRptMain;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlAdjustParamDao;
import com.dalnovex.accounting.engine.dao.impl.GlAdjustParamDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlAdjustRptLogDao;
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
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("autoAdjustAccountingStep")
public class AutoAdjustAccountingStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(AutoAdjustAccountingStep.class);

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private GlAdjustParamDao glAdjustParamDao;

    @Resource
    private GlAdjustParamDetailDao glAdjustParamDetailDao;

    /**
     * Does the balance lookups, record saving, posting and reversal building that exe delegates.
     */
    @Resource
    private GlAccountAdjustCheckManager glAccountAdjustCheckManager;

    /**
     * Resolves a branch's internal client number for each detail's clientNo.
     */
    @Resource
    private BranchService branchService;
    @Resource
    private GlAdjustRptLogDao glAdjustRptLogDao;
    // 调账种类-自动调账
    private static final String ADJUST_KIND_02 = "2";
    /**
     * Passed to getRptMain as the main record's reversal flag.
     */
    private static final String BAL = "1";
    //系统用户ID
    private static final String USER_ID = "EOD";
    /**
     * Passed to sumActualBalCalcul together with each detail's base branch and subject when the
     * balance is read.
     */
    private static final String CBT = "CBT";
    private static final String REVERSAL_FLAG_1 = "1";
    /**
     * Thrown when the detail amounts do not net to zero and the last detail row has no difference
     * subject to absorb the gap.
     */
    private static final String DIFF_ERROR_MSG = "自动调账出现差额且未配置差额平账科目，请检查参数！";

    /**
     * Frequency codes matched against the project's adjustFreq; only DAY and MONTH change
     * nextDealDate in exe.
     */
    public static final String DAY = "D1";
    public static final String MONTH = "ML";
    public static final String YEAR = "YL";

    /**
     * All dates come from one GlSystem read: runDate is the transaction date, and nextRunDate both
     * selects the due projects and seeds their next dates.
     */
    @Override
    public void exe(NormalStepContext normalStepContext) {
        //获取系统日期表
        GlSystem glSystem = glSystemDao.getDate();
        //交易时间
        Date tranDate = glSystem.getRunDate();
        // Only projects with status A whose next deal date equals the system's next run date are
        // selected.
        GlAdjustParam glAdjustParam = new GlAdjustParam();
        glAdjustParam.setNextDealDate(glSystem.getNextRunDate());
        glAdjustParam.setStatus("A");
        // 查询下次运行日期为N+1的项目参数配置表
        List<GlAdjustParam> paramList = glAdjustParamDao.selectList("selectByNextDealDate", glAdjustParam);
        for (GlAdjustParam adjustParam : paramList) {
            // One reference per project, shared by its main record, every detail and the
            // difference line, so they stay linked for later steps that group by reference.
            String reference = GlSequences.getReferenceNo(DateUtil.formatDate(glSystem.getRunDate()));
            // After the detail loop these hold the last row's values; the difference line and the
            // main record take their branch, currency, group client, difference subject and remark
            // from that row.
            String ccy = null;
            String branch = null;
            String remark = null;
            String subjtect = null;
            String groupClient = null;
            Date postDate = null;
            Date nextDealDate = null;
            // amount is each detail's signed result (credits as computed, debits negated);
            // diffAmount is their running net.
            BigDecimal amount = BigDecimal.ZERO;
            BigDecimal diffAmount = BigDecimal.ZERO;
            // 调账记录
            GlAdjustRptMain rptMain = new GlAdjustRptMain();
            // 调账明细
            List<GlAdjustRptDetail> rptDetails = new ArrayList<>();
            List<GlAdjustRptLog> glAdjustRptLogList = new ArrayList<>(); //批量插入调账机构主体

            //判断调账频率
            if (BusiUtil.isEquals(adjustParam.getAdjustFreq(), DAY)) {
                // Daily frequency: the project falls due again on the day after the next run date.
                nextDealDate = DateUtils.addDays(glSystem.getNextRunDate(), 1);
            } else if (BusiUtil.isEquals(adjustParam.getAdjustFreq(), MONTH)) {
                // Monthly: the last day of the month after the transaction date, so any run in
                // month M gives the last day of month M+1. Any other frequency leaves nextDealDate
                // null, and the final update then does not set it.
                nextDealDate = DateUtil.getMonthLastDay(DateUtil.addMonths(tranDate, 1));
            }
            //沖正处理日期，自动冲正取下一交易日期
            if (BusiUtil.isEquals(adjustParam.getAutoReversalFlag(), "Y")) {
                // postDate stays null unless auto reversal is "Y". It becomes the main record's
                // reversalOrMaturity; a daily project reverses on the next run date.
                postDate = BusiUtil.isEquals(adjustParam.getAdjustFreq(), DAY) ? glSystem.getNextRunDate() : nextDealDate;
            }
            GlAdjustParamDetail glAdjustParamDetail = new GlAdjustParamDetail();
            glAdjustParamDetail.setProjectNo(adjustParam.getProjectNo());
            List<GlAdjustParamDetail> paramDetailList = glAdjustParamDetailDao.selectList(glAdjustParamDetail);
            // Item numbers are the loop index as text, so a skipped zero-amount row still uses up
            // its number: with three rows and the second at zero, the items are 0 and 2, and the
            // difference line gets 3.
            for (Integer i = 0; i < paramDetailList.size(); i++)  {
                GlAdjustParamDetail adjustParamDetail = paramDetailList.get(i);
                branch = adjustParamDetail.getBranch();
                ccy = adjustParamDetail.getCcy();
                groupClient = adjustParamDetail.getGroupClient();
                subjtect = adjustParamDetail.getDiffSubject();
                remark = adjustParamDetail.getNarrative();

                GlAdjustRptDetail detail = new GlAdjustRptDetail();

                amount = addGlAdjustRptDetail(glSystem, tranDate, adjustParam, reference,
                        String.valueOf(i), postDate, amount, adjustParamDetail, detail, glAdjustRptLogList);
                // A zero amount produces no detail and leaves the net unchanged.
                if (amount.compareTo(BigDecimal.ZERO) != 0) {
                    rptDetails.add(detail);
                    diffAmount = diffAmount.add(amount);
                }
            }

            //差额插入一条明细

            if (diffAmount.compareTo(BigDecimal.ZERO) != 0 && BusiUtil.isNull(subjtect)) {
                throw BusiUtil.createBusinessException(DIFF_ERROR_MSG);
            }

            //插入机构调账主体表
            if (BusiUtil.isNotNull(glAdjustRptLogList)) {
                glAdjustRptLogDao.insertAddBatch(glAdjustRptLogList);
            }

            // The difference line is a credit of the negated net, which makes the credit and debit
            // totals equal. For example, credit 100 and debit 80 net to +20, so the line is a
            // credit of -20, and credits then total 80 against debits of 80.
            if (diffAmount.compareTo(BigDecimal.ZERO) != 0) {
                GlAdjustRptDetail detail = new GlAdjustRptDetail();
                // 填充差额明细信息
                getDiffdetail(glSystem, tranDate, adjustParam, reference,
                        String.valueOf(paramDetailList.size()), branch, ccy, groupClient, subjtect, remark, postDate, diffAmount.negate(), detail);
                rptDetails.add(detail);
            }

            //调账明细为空时只更新处理日期，否则插入调账记录和调账明细
            if (BusiUtil.isNull(rptDetails) || rptDetails.size() == 0) {
                GlAdjustParam glAdjustParamForUpdate = new GlAdjustParam();
                glAdjustParamForUpdate.setProjectNo(adjustParam.getProjectNo());
                glAdjustParamForUpdate.setLastDealDate(tranDate);
                if (nextDealDate != null) {
                    glAdjustParamForUpdate.setNextDealDate(nextDealDate);
                }
                glAdjustParamDao.update(glAdjustParamForUpdate);
                continue;
            }
            // Counts and sums use the stored tranAmt, which addGlAdjustRptDetail does not negate
            // for debits. Any flag other than C counts as a debit.
            BigDecimal mainCrAmt = BigDecimal.ZERO;
            BigDecimal crItemNo = BigDecimal.ZERO;
            BigDecimal mainDrAmt = BigDecimal.ZERO;
            BigDecimal drItemNo = BigDecimal.ZERO;
            for (GlAdjustRptDetail glAdjustRptDetail : rptDetails) {
                if (BusiUtil.isEquals(glAdjustRptDetail.getDrCrFlag(), "C")) {
                    crItemNo = crItemNo.add(BigDecimal.ONE);
                    mainCrAmt = mainCrAmt.add(glAdjustRptDetail.getTranAmt());
                } else {
                    drItemNo = drItemNo.add(BigDecimal.ONE);
                    mainDrAmt = mainDrAmt.add(glAdjustRptDetail.getTranAmt());
                }
            }
            // The tuple order is credit count, credit amount, debit count, debit amount, which is
            // how getRptMain reads first to four.
            FourTuple<BigDecimal, BigDecimal, BigDecimal, BigDecimal> mainTranInfos = new FourTuple<BigDecimal, BigDecimal, BigDecimal, BigDecimal>(crItemNo, mainCrAmt, drItemNo, mainDrAmt);
            // Branch, currency and group client here come from the last detail row.
            getRptMain(glSystem, tranDate, adjustParam, reference, branch, ccy, BAL, groupClient, mainTranInfos, postDate, rptMain);
            rptMain.setProjectNo(adjustParam.getProjectNo());
            // 保存调账主体
            glAccountAdjustCheckManager.makeRptMain(rptMain);
            // 保存调账明细
            List<GlAdjustRptDetail> glAdjustRptDetails = glAccountAdjustCheckManager.makeDetail(rptDetails);
            // Postings are built from the list makeDetail returns, not from rptDetails.
            glAccountAdjustCheckManager.createPosts(glSystem, glAdjustRptDetails);

            // postDate was set only under this same flag, so the reversal uses the next run date
            // for daily projects and nextDealDate otherwise.
            if (BusiUtil.isEquals(adjustParam.getAutoReversalFlag(), "Y")) {
                //自动沖正，插入一条调账主体和调账明细
                GlAdjustRptMain glAdjustRptMainReversal = glAccountAdjustCheckManager.createRptMainReversal(tranDate, rptMain);
                // 保存主体
                glAccountAdjustCheckManager.makeRptMain(glAdjustRptMainReversal);
                // This is the same list object as the saved details, not a copy, so whatever
                // createRptDetailReversal changes in it is what makeDetail then saves.
                List<GlAdjustRptDetail> glAdjustRptDetailReversals = glAdjustRptDetails;
                glAccountAdjustCheckManager.createRptDetailReversal(tranDate, rptMain.getReversalOrMaturity(), glAdjustRptDetailReversals);
                if (BusiUtil.isNotNull(glAdjustRptDetailReversals)) {
                    // 保存明细
                    glAccountAdjustCheckManager.makeDetail(glAdjustRptDetailReversals);
                }
            }

            // The project's dates advance only after all of its records are saved.
            GlAdjustParam glAdjustParamForUpdate = new GlAdjustParam();
            glAdjustParamForUpdate.setProjectNo(adjustParam.getProjectNo());
            glAdjustParamForUpdate.setLastDealDate(tranDate);
            if (nextDealDate != null) {
                glAdjustParamForUpdate.setNextDealDate(nextDealDate);
            }
            glAdjustParamDao.update(glAdjustParamForUpdate);
        }

    }

    /**
     * Fills the passed detail from one parameter row and returns its signed amount; exe keeps the
     * detail only when that amount is non-zero.
     */
    private BigDecimal addGlAdjustRptDetail(GlSystem glSystem, Date tranDate, GlAdjustParam adjustParam,
                                            String reference, String id, Date postDate, BigDecimal amount,
                                            GlAdjustParamDetail adjustParamDetail, GlAdjustRptDetail detail,
                                            List<GlAdjustRptLog> glAdjustRptLogList) {
        detail.setChannelSeqNo(reference);
        detail.setReference(reference);
        detail.setBranch(adjustParamDetail.getBranch());
        detail.setCcy(adjustParamDetail.getCcy());
        detail.setItemNo(id);
        detail.setDrCrFlag(adjustParamDetail.getDrCrFlag());
        detail.setGlCode(adjustParamDetail.getGlCode());
        // Reads the balance of the row's base subject at its base branch on the run date, passing
        // along the list that exe later batch-inserts.
        BigDecimal sumActualBal = glAccountAdjustCheckManager.sumActualBalCalcul(adjustParamDetail.getBaseBranch(), CBT, glSystem.getRunDate(), adjustParamDetail.getBaseSubject(), glAdjustRptLogList);
        // Scales the balance by the row's amtRule and rounds half up to two places, e.g. 1000.25 ×
        // 0.5 = 500.125 becomes 500.13.
        BigDecimal amounts = sumActualBal.multiply(new BigDecimal(adjustParamDetail.getAmtRule())).setScale(2, BigDecimal.ROUND_HALF_UP);
        detail.setTranAmt(amounts);
        detail.setRemark(adjustParamDetail.getNarrative());
        detail.setSystemId("GLS");
        // The group client falls back to BOS001 when the row has none, whereas the main record
        // gets the raw value.
        detail.setGroupClient((String) BusiUtil.nvl(adjustParamDetail.getGroupClient(), "BOS001"));
        detail.setReversal("N");
        detail.setTranDate(tranDate);
        detail.setAdjustStatus(AdjustStatusEnum.C.getCode());
        detail.setAdjustKind(ADJUST_KIND_02);
        detail.setStatus("P");
        detail.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        // Posted on the transaction date; the reversal date is carried only on the main record.
        detail.setPostDate(tranDate);
        detail.setCompany(glSystem.getCompany());
        detail.setProjectNo(adjustParamDetail.getProjectNo());
        detail.setProfitCenter("99");
        detail.setAcctSeqNo("1");
        // One branch lookup is made per detail.
        detail.setClientNo(branchService.query(detail.getBranch()).getInternalClient());
        detail.setPeriodNo(glSystem.getPeriodNo());
        //借方取反
        if (BusiUtil.isEquals(adjustParamDetail.getDrCrFlag(), "D")) {
            amounts = amounts.negate();
        }
        return amounts;
    }


    /**
     * Fills the difference line with the same fixed fields as addGlAdjustRptDetail, but always as
     * a credit on the difference subject, for the negated net that exe passes.
     */
    private void getDiffdetail(GlSystem glSystem, Date tranDate, GlAdjustParam adjustParam, String reference, String id, String branch, String ccy, String groupClient, String subjtect,
                               String remark, Date postDate, BigDecimal diffAmount, GlAdjustRptDetail detail) {

        detail.setChannelSeqNo(reference);
        detail.setReference(reference);
        detail.setBranch(branch);
        detail.setCcy(ccy);
        detail.setItemNo(id);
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
        detail.setAcctSeqNo("1");
        detail.setClientNo(branchService.query(branch).getInternalClient());
        detail.setPeriodNo(glSystem.getPeriodNo());
    }

    /**
     * 填充调账主体记录
     *
     * @param glSystem
     * @param tranDate
     * @param adjustParam
     * @param reference
     * @param branch
     * @param ccy
     * @param reversalFlag
     * @param groupClient
     * @param mainTranInfos
     * @param postDate
     * @param rptMain
     */
    private void getRptMain(GlSystem glSystem, Date tranDate, GlAdjustParam adjustParam, String reference, String branch, String ccy, String reversalFlag, String groupClient, FourTuple<BigDecimal, BigDecimal, BigDecimal, BigDecimal> mainTranInfos, Date postDate, GlAdjustRptMain rptMain) {
        rptMain.setChannelSeqNo(reference);
        rptMain.setReference(reference);
        rptMain.setBranch(branch);
        rptMain.setCcy(ccy);
        //主体交易金额置0
        rptMain.setTranAmt(BigDecimal.ZERO);
        // The narrative is the project name followed by a fixed suffix.
        rptMain.setNarrative(adjustParam.getProjectName() + "自动调账");
        rptMain.setSystemId("GLS");
        rptMain.setGroupClient(groupClient);
        rptMain.setReversalFlag(reversalFlag);
        // Null unless the project auto-reverses.
        rptMain.setReversalOrMaturity(postDate);
        rptMain.setTranDate(tranDate);
        rptMain.setPostDate(tranDate);
        rptMain.setAdjustStatus(AdjustStatusEnum.C.getCode());
        rptMain.setAdjustKind(ADJUST_KIND_02);
        // The counts arrive as whole-number BigDecimals, so their toString form parses as an int.
        rptMain.setCrNoItems(Integer.parseInt(mainTranInfos.first.toString()));
        rptMain.setCrAmt(mainTranInfos.second);
        rptMain.setDrNoItems(Integer.parseInt(mainTranInfos.three.toString()));
        rptMain.setDrAmt(mainTranInfos.four);
        rptMain.setUserId(USER_ID);
        rptMain.setApprUserId(USER_ID);
        rptMain.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        rptMain.setReversal("N");
        rptMain.setCompany(glSystem.getCompany());
        rptMain.setProjectNo(adjustParam.getProjectNo());
        rptMain.setPeriodNo(glSystem.getPeriodNo());
    }

}
