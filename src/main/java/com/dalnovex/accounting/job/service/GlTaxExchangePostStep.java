/*
 * Settles the foreign-currency balances of configured GL accounts into base currency in a batch
 * step. exe reads every exchange parameter. For each one that is effective and due, it loads the
 * accounts, prices each nonzero balance at a middle rate found by getMiddleRate, and builds four
 * balancing GlPost legs through getGlPost, plus one exchange transaction and one transaction-info
 * record. History rows and parameter date updates are written inside the loop. Transactions,
 * transaction infos and posts are collected in lists and batch-inserted only after every parameter
 * is processed. All entries for one account share one reference number.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlCurrencySeqnoDef;
import com.dalnovex.accounting.dbmodel.GlExchangeTran;
import com.dalnovex.accounting.dbmodel.GlExchangeTranInfo;
import com.dalnovex.accounting.dbmodel.GlIrlCcyRate;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxExchangeHist;
import com.dalnovex.accounting.dbmodel.GlTaxExchangeParam;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlCurrencySeqnoDefDao;
import com.dalnovex.accounting.engine.dao.impl.GlExchangeTranDao;
import com.dalnovex.accounting.engine.dao.impl.GlExchangeTranInfoDao;
import com.dalnovex.accounting.engine.dao.impl.GlIrlCcyRateDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlTaxExchangeHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlTaxExchangeParamDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.fm.api.CurrencyService;
import com.dalnovex.accounting.fm.api.IFmFreqHolidayStor;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description 增值税外币结售汇记账
 */
@Service("glTaxExchangePostStep")
public class GlTaxExchangePostStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(GlTaxExchangePostStep.class);
    /**
     * 状态
     */
    private static final String STATUS = "P";
    /**
     * 汇率品种编码
     */
    private static final String EXCHANGE_ITEM_CODE = "结售汇编码";
    /**
     * 汇率品种
     */
    private static final String EXCHANGE_RATE_TYPE = "6";
    /**
     * 交易类型
     */
    private static final String EXCHANGE_TRAN_TYPE = "VATEXC";
    /**
     * 获取科目配置参数
     */
    private static final String TAXDEFINE_TAXGLCODE = "TAXDEFINE.taxGlCode";
    /**
     * 結匯頻率 – Y1 年
     */
    public static final String EXCHANGE_FREQ_Y1 = "Y1";
    /**
     * Handled exactly like EXCHANGE_FREQ_Y1: both pick the year-based rate date and move the next
     * exchange date on by one year.
     */
    public static final String EXCHANGE_FREQ_YL = "YL";
    /**
     * 結匯頻率 – D1 日
     */
    public static final String EXCHANGE_FREQ_D1 = "D1";
    /**
     * 結匯頻率 – ML 月
     */
    public static final String ExCHANGE_FREQ_ML = "ML";
    /**
     * 結匯頻率 – QL 季
     */
    public static final String EXCHANGE_FREQ_QL = "QL";
    /**
     * EXCHANGE_TRAN-USER
     */
    public static final String EXCHANGE_USER_ID = "EOD";
    /**
     * 结售汇类型
     */
    private static final String EXCHANGE_DEAL_TYPE_JH = "结汇";
    /**
     * Deal type recorded when the account balance is positive; EXCHANGE_DEAL_TYPE_JH is used for
     * negative balances, since zero balances are skipped earlier.
     */
    private static final String EXCHANGE_DEAL_TYPE_SH = "售汇";
    /**
     * Project number, project type and EXCHANGE_CATL_FLAG are copied unchanged onto every
     * GlExchangeTran built in exe.
     */
    private static final String EXCHANGE_PROJECT_NO = "133";
    private static final String EXCHANGE_PROJECT_TYPE = "01";
    private static final String EXCHANGE_CATL_FLAG = "R";
    /**
     * Source of the GlSystem whose run date exe overwrites on the returned object before using it.
     */
    @Resource
    private GlStor glStor;
    @Resource
    private GlTaxExchangeParamDao glTaxExchangeParamDao;
    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private GlTaxExchangeHistDao glTaxExchangeHistDao;
    @Resource
    private IFmFreqHolidayStor fmFreqHolidayStor;
    @Resource
    private GlCurrencySeqnoDefDao glCurrencySeqnoDefDao;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlIrlCcyRateDao glIrlCcyRateDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    /**
     * Used for the internal client number on each post and for the parent-branch walk in
     * getMiddleRate.
     */
    @Resource
    private BranchService branchService;
    /**
     * Supplies the base currency's decimal places, which set the scale of the rounded
     * base-currency amount.
     */
    @Resource
    private CurrencyService currencyService;
    @Resource
    private GlExchangeTranInfoDao glExchangeTranInfoDao;
    @Resource
    private GlExchangeTranDao glExchangeTranDao;

    /**
     * 按结汇参数对配置科目余额做结售汇，生成历史、结汇交易及记账流水
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        GlSystem glSystem = glStor.getGlSystem();
        Date nextRunDate = glSystem.getNextRunDate();
        // The run date is derived from the next run date by DateUtils.getLastDay and set back on
        // glSystem, so every later glSystem.getRunDate() call in this method returns it.
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
        glSystem.setRunDate(lastNextRunDate);
        List<GlTaxExchangeParam> glTaxExchangeParamList = glTaxExchangeParamDao.selectInfo();
        // With no parameters at all, the step ends before any list is built or any table is
        // touched.
        if (BusiUtil.isNull(glTaxExchangeParamList)) {
            return;
        }
        List<GlPost> finalList = new ArrayList<GlPost>();
        List<GlExchangeTranInfo> glExchangeTranInfos = new ArrayList<GlExchangeTranInfo>();
        List<GlExchangeTran> glExchangeTrans = new ArrayList<GlExchangeTran>();
        for (GlTaxExchangeParam glTaxExchangeParam : glTaxExchangeParamList) {
            String rateType = glTaxExchangeParam.getRateType();
            if (log.isInfoEnabled()) {
                log.info("增值税结汇汇率类型为{}", rateType);
            }
            // 有效标志判断   1.记账日期 大于等于下次执行时间 2.有效标志
            if (BusiUtil.isNotEquals("Y", glTaxExchangeParam.getEffectFlag())) {
                continue;
            }
            // A parameter is due when its next exchange date is on or before the run date, so a
            // due date that was passed over is still handled on the first later run.
            if (glTaxExchangeParam.getNextExchangeDate().compareTo(glSystem.getRunDate()) <= 0) {
                // 获得上次最后日期
                Date dRateDate = null;
                // For Y1 and YL the rate date is the run date itself only when the run date is the
                // last day of its year; any other run uses the previous year's last day. Other
                // frequencies use the day after lastExchangeDate, so that field must be set for
                // them.
                if (EXCHANGE_FREQ_Y1.equals(glTaxExchangeParam.getExchangeFreq()) || EXCHANGE_FREQ_YL.equals(glTaxExchangeParam.getExchangeFreq())) { // 按年执行情况
                    // 判断是否是年末
                    if (BusiUtil.isNotEquals(DateUtils.getYearLastDate(glSystem.getRunDate()), glSystem.getRunDate())) {
                        // 上年最后一天
                        dRateDate = DateUtils.getLastYearLastDay(glSystem.getRunDate());
                    } else {
                        dRateDate = glSystem.getRunDate();
                    }
                } else {
                    // 上次结汇日期
                    Date lastExchangeDate = glTaxExchangeParam.getLastExchangeDate();
                    dRateDate = DateUtils.addDays(lastExchangeDate, 1);
                }
                String glCode = glTaxExchangeParam.getGlCode();
                // 获取科目余额
                List<GlAcct> glAccts = getGlAcctForTax(glCode);
                // Sequence number shared by the two foreign-currency legs and by the base-currency
                // leg on the original account; only the base-currency leg on the exchange account
                // takes its sequence number from GlCurrencySeqnoDef.
                String seqNo = "1";
                if (BusiUtil.isNotNull(glAccts)) {
                    for (GlAcct glAcct : glAccts) {
                        // Absolute balance, with a null balance read as zero. It is the amount of
                        // both foreign-currency legs, and a zero skips the account, so the lines
                        // below only see a non-null, nonzero balance.
                        BigDecimal oldActuralBal = BusiUtil.nvl(BusiUtil.abs(glAcct.getActualBal()), new BigDecimal(0));
                        // 计算结汇金额为0，跳过此记录
                        if (oldActuralBal.compareTo(BigDecimal.ZERO) == 0) {
                            continue;
                        }
                        // 取科目币种在汇率日期的中间价
                        BigDecimal middleRate = getMiddleRate(glAcct.getCcy(), glAcct.getBranch(), rateType, dRateDate);
                        // 计算结汇金额
                        BigDecimal baseCcyAmt = BusiUtil.abs(glAcct.getActualBal()).multiply(middleRate);
                        // 按币种精度保留小数
                        baseCcyAmt = baseCcyAmt.setScale(Integer.parseInt(currencyService.query(glSystem.getBaseCcy()).getDeciPlaces()), 4);
                        if (log.isInfoEnabled()) {
                            log.info("结汇金额为{}", baseCcyAmt);
                        }
                        // 插入历史记录表
                        GlTaxExchangeHist glTaxExchangeHist = new GlTaxExchangeHist();
                        glTaxExchangeHist.setGlIndexId(GlSequences.getGlTaxExchangeHistSeq());
                        glTaxExchangeHist.setBranch(glAcct.getBranch());
                        glTaxExchangeHist.setCcy(glAcct.getCcy());
                        glTaxExchangeHist.setClientNo(glAcct.getClientNo());
                        glTaxExchangeHist.setGlCode(glAcct.getGlCode());
                        glTaxExchangeHist.setAcctSeqNo(String.valueOf(glAcct.getSeqNo()));
                        glTaxExchangeHist.setProfitCenter(glAcct.getProfitCenter());
                        glTaxExchangeHist.setTranDate(glTaxExchangeParam.getNextExchangeDate());
                        glTaxExchangeHist.setCcyRate(middleRate);
                        // The history keeps the signed balance and the parameter's next exchange
                        // date, whereas the posts carry the absolute amount and the run date.
                        glTaxExchangeHist.setBaseAmt(glAcct.getActualBal());
                        glTaxExchangeHist.setBaseEquivAmt(baseCcyAmt);
                        // History is inserted at once for each account, unlike posts and
                        // transactions, which wait for the batch inserts at the end of exe.
                        glTaxExchangeHistDao.insert(glTaxExchangeHist);
                        // Looked up by the account's currency; its seqNo is used only for the
                        // base-currency leg on the exchange account.
                        GlCurrencySeqnoDef glCurrencySeqnoDef = glCurrencySeqnoDefDao.getGlSeqNoInfo(glAcct.getCcy());
                        String oldCrDr;
                        String newCrDr;
                        // A positive balance credits the original account and debits the exchange
                        // account in foreign currency, then credits the exchange account and
                        // debits the original account in base currency. A negative balance swaps
                        // every side, so each currency's pair balances on its own.
                        if (BusiUtil.sign(glAcct.getActualBal()) == 1) {
                            oldCrDr = "D";
                            newCrDr = "C";
                        } else {
                            oldCrDr = "C";
                            newCrDr = "D";
                        }
                        // One reference per account, built from the run date; it ties together the
                        // four posts, the transaction info (reference and channel sequence number)
                        // and the exchange transaction.
                        String ref = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));
                        // 结汇分录
                        // 原科目 外币金额结汇 (结汇金额-原币币种)
                        GlPost glPost = getGlPost(newCrDr, glAcct.getGlCode(), oldActuralBal, glSystem.getRunDate(), glAcct.getCcy(), seqNo, ref, glAcct, glSystem);
                        finalList.add(glPost);
                        // 结汇科目 外币金额结汇 (结汇金额-原币币种)
                        glPost = getGlPost(oldCrDr, glTaxExchangeParam.getGlExchangeCode(), oldActuralBal, glSystem.getRunDate(), glAcct.getCcy(), seqNo, ref, glAcct, glSystem);
                        finalList.add(glPost);
                        // 结汇科目 本币结汇 (结汇金额-本币)
                        glPost = getGlPost(newCrDr, glTaxExchangeParam.getGlExchangeCode(), baseCcyAmt, glSystem.getRunDate(), glSystem.getBaseCcy(), glCurrencySeqnoDef.getSeqNo(), ref, glAcct, glSystem);
                        finalList.add(glPost);
                        // 原科目 本币结汇 (结汇金额-本币)
                        glPost = getGlPost(oldCrDr, glAcct.getGlCode(), baseCcyAmt, glSystem.getRunDate(), glSystem.getBaseCcy(), seqNo, ref, glAcct, glSystem);
                        finalList.add(glPost);
                        // 生成结汇交易信息 GL_EXCHANGE_TRAN_INFO
                        GlExchangeTranInfo glExchangeTranInfo = new GlExchangeTranInfo();
                        glExchangeTranInfo.setExchangeTranType(EXCHANGE_TRAN_TYPE);
                        glExchangeTranInfo.setTranDate(glTaxExchangeParam.getNextExchangeDate());
                        glExchangeTranInfo.setRateType(rateType);
                        glExchangeTranInfo.setTranStatus(STATUS);
                        glExchangeTranInfo.setReference(ref);
                        glExchangeTranInfo.setBranch(glAcct.getBranch());
                        glExchangeTranInfo.setSystemId(glAcct.getSystemId());
                        glExchangeTranInfo.setAcctSeqNo(glAcct.getSeqNo());
                        glExchangeTranInfo.setCompany(glAcct.getCompany());
                        glExchangeTranInfo.setProfitCenter(glAcct.getProfitCenter());
                        glExchangeTranInfo.setGroupClient(glAcct.getGroupClient());
                        if (glAcct.getActualBal().compareTo(BigDecimal.ZERO) > 0) {
                            glExchangeTranInfo.setExchangeDealType(EXCHANGE_DEAL_TYPE_SH);
                        } else {
                            glExchangeTranInfo.setExchangeDealType(EXCHANGE_DEAL_TYPE_JH);
                        }
                        glExchangeTranInfo.setChannelSeqNo(ref);
                        glExchangeTranInfo.setNarrative(EXCHANGE_TRAN_TYPE);
                        glExchangeTranInfo.setCcy(glAcct.getCcy());
                        glExchangeTranInfo.setClientNo(glAcct.getClientNo());
                        glExchangeTranInfo.setGlCode(glAcct.getGlCode());
                        glExchangeTranInfo.setBaseEquiv(baseCcyAmt);
                        // tranAmt keeps the signed balance while baseEquiv is the rounded absolute
                        // base-currency amount.
                        glExchangeTranInfo.setTranAmt(glAcct.getActualBal());
                        glExchangeTranInfo.setExchangeCcy(glAcct.getCcy());
                        glExchangeTranInfo.setFxRate(middleRate);
                        glExchangeTranInfo.setRateDate(dRateDate);
                        // Timestamp formatted down to six fractional digits of the second.
                        glExchangeTranInfo.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                        glExchangeTranInfos.add(glExchangeTranInfo);
                        // 生成结汇交易 GL_EXCHANGE_TRAN
                        GlExchangeTran glExchangeTran = new GlExchangeTran();
                        // The exchange transaction carries no account fields; only the shared
                        // reference links it to that account's posts and info.
                        glExchangeTran.setTranType(EXCHANGE_TRAN_TYPE);
                        glExchangeTran.setTranDate(glTaxExchangeParam.getNextExchangeDate());
                        glExchangeTran.setTranBranch(glAcct.getBranch());
                        glExchangeTran.setExchangeType(EXCHANGE_RATE_TYPE);
                        // EXCHANGE_USER_ID is written as both the creating and the approving user.
                        glExchangeTran.setCreateUserId(EXCHANGE_USER_ID);
                        glExchangeTran.setApprUserId(EXCHANGE_USER_ID);
                        glExchangeTran.setNarrative(EXCHANGE_TRAN_TYPE);
                        glExchangeTran.setProjectNo(EXCHANGE_PROJECT_NO);
                        glExchangeTran.setProjectType(EXCHANGE_PROJECT_TYPE);
                        glExchangeTran.setCaTtFlag(EXCHANGE_CATL_FLAG);
                        glExchangeTran.setChannelSeqNo(ref);
                        glExchangeTran.setReference(ref);
                        glExchangeTran.setStatus(STATUS);
                        glExchangeTrans.add(glExchangeTran);
                    }
                } // 科目余额为空不用结汇
                // 更新下次执行时间
                Date runDate = glSystem.getRunDate();
                // exchangeFreq must be non-null here, because a switch on a null String throws
                // NullPointerException. The old next exchange date becomes lastExchangeDate before
                // the switch overwrites it, and non-yearly frequencies derive their next rate date
                // from that value.
                String exchangeFreq = glTaxExchangeParam.getExchangeFreq();
                // 设置上次执行时间
                glTaxExchangeParam.setLastExchangeDate(glTaxExchangeParam.getNextExchangeDate());
                // Next dates are counted from the run date, not from the previous next date.
                // Frequencies without a case set the next date to the run date, so the parameter
                // is due again on the following run.
                switch (exchangeFreq) {
                    case EXCHANGE_FREQ_D1:
                        Date nextDay = DateUtils.addDays(runDate, 1);
                        glTaxExchangeParam.setNextExchangeDate(nextDay);
                        break;
                    case ExCHANGE_FREQ_ML:
                        Date nextMonthDay = DateUtils.addMonths(runDate, 1);
                        glTaxExchangeParam.setNextExchangeDate(nextMonthDay);
                        break;
                    case EXCHANGE_FREQ_QL:
                        Date nextQuarterDay = DateUtils.addMonths(runDate, 3);
                        glTaxExchangeParam.setNextExchangeDate(nextQuarterDay);
                        break;
                    case EXCHANGE_FREQ_Y1:
                    case EXCHANGE_FREQ_YL:
                        Date nextYearDay = DateUtils.addYears(runDate, 1);
                        glTaxExchangeParam.setNextExchangeDate(nextYearDay);
                        break;
                    default:
                        glTaxExchangeParam.setNextExchangeDate(runDate);
                        break;
                }
                // The parameter is updated even when no accounts were found or every balance was
                // zero, so its schedule still moves forward.
                glTaxExchangeParamDao.update("update", glTaxExchangeParam);
            }
        }
        // The three lists are written only after every parameter is processed: exchange
        // transactions first, then infos, then posts. A SERVICE0030 thrown by getMiddleRate ends
        // exe before any of them is written.
        if (BusiUtil.isNotNull(glExchangeTrans)) {
            glExchangeTranDao.insertAddBatch(glExchangeTrans);
        }
        if (BusiUtil.isNotNull(glExchangeTranInfos)) {
            glExchangeTranInfoDao.insertAddBatch(glExchangeTranInfos);
        }
        // 完成交易流水
        if (BusiUtil.isNotNull(finalList)) {
            // Posts pass through glIndexCommon.addGlPostIndex as one list covering every account
            // of every due parameter.
            glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(finalList));
        }
    }

    /**
     * 获取需结汇的科目账户，未配置具体科目时取全部配置科目
     */
    private List<GlAcct> getGlAcctForTax(String glCode) {
        // 获取配置科目
        List<GlAcct> glAccts = new ArrayList<GlAcct>();
        // A glCode that BusiUtil.isNotNull rejects, or one equal to the TAXDEFINE_TAXGLCODE text,
        // counts as no specific code, so the unfiltered tax account list is loaded instead.
        if (BusiUtil.isNotNull(glCode) && BusiUtil.isNotEquals(glCode, TAXDEFINE_TAXGLCODE)) {
            glAccts = glAcctDao.selectTaxListsInfoByGlCode(glCode);
        } else {
            glAccts = glAcctDao.selectTaxListsInfo();
        }
        return glAccts;
    }

    /**
     * 生成post记录
     */
    private GlPost getGlPost(String crDr, String glCode, BigDecimal amount, Date runDate, String ccy, String seqNo, String ref, GlAcct glAcct, GlSystem glSystem) {
        // Builds the post only in memory; exe collects it and inserts it in the final batch.
        GlPost glPost = new GlPost();
        glPost.setCcy(ccy);
        glPost.setBranch(glAcct.getBranch());
        // The client number is the branch's internal client, not the account's clientNo, on all
        // four legs.
        glPost.setClientNo(branchService.getInternalClient(glAcct.getBranch()));
        glPost.setGlCode(glCode);
        glPost.setSeqNo(seqNo);
        glPost.setProfitCenter(glAcct.getProfitCenter());
        glPost.setSourceModule("Gl");
        glPost.setSourceType("EOD");
        glPost.setPostDate(runDate);
        glPost.setValueDate(runDate);
        // The narrative names the source account's branch, currency and profit center, even on
        // base-currency legs.
        glPost.setNarrative("增值税外币结售汇FOR" + glAcct.getBranch() + " " + glAcct.getCcy() + " " + glAcct.getProfitCenter());
        glPost.setStatus("O");
        glPost.setAmount(amount);
        glPost.setCrDrInd(crDr);
        // Any indicator other than D is typed CRET.
        glPost.setTranType("D".equals(crDr) ? "DEBT" : "CRET");
        glPost.setReversal("N");
        glPost.setEventType("RV");
        glPost.setReference(ref);
        glPost.setCompany(glAcct.getCompany());
        glPost.setSystemId(glAcct.getSystemId());
        glPost.setGroupClient(glAcct.getGroupClient());
        glPost.setPeriodNo(glSystem.getPeriodNo());
        return glPost;
    }

    /**
     * 得到中间价
     * 先查询当前币种、机构、日期的汇率信息，查询不到则逐级查询上级机构；
     * 无上级机构仍未查询到时报错，提示不存在汇率
     */
    private BigDecimal getMiddleRate(String ccy, String branch, String ratetype, Date date) {
        // Tries the given branch first; each miss moves one level up to the parent branch and
        // retries with the same currency, rate type and date.
        GlIrlCcyRate irlCcyRate = glIrlCcyRateDao.getLastCurrentRate(ccy, branch, ratetype, date);
        while (BusiUtil.isNull(irlCcyRate)) {
            String upBranch = branchService.query(branch).getParentBranch();
            // Once a branch has no parent and still no rate was found, SERVICE0030 is thrown with
            // the rate type, which stops the whole exe run.
            if (!BusiUtil.isNotNull(upBranch)) {
                throw Exceptions.createException("SERVICE0030", ratetype);
            }
            irlCcyRate = glIrlCcyRateDao.getLastCurrentRate(ccy, upBranch, ratetype, date);
            // branch is reassigned so the next iteration queries the parent of the branch just
            // tried.
            branch = upBranch;
        }
        return irlCcyRate.getMiddleRate();
    }
}
