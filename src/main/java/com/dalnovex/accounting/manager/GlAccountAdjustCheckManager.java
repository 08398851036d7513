/*
 * Supports adjustment reports. It stores headers and details and turns details into ledger posts.
 * It builds reversals by copying a header with swapped debit and credit totals and by flipping
 * details in place. It also sums account balances for a branch and subject, converting to the base
 * currency when the currency is "CBT". Reversed details still go through makeDetail for new ids
 * and through createPosts, which reads their flipped direction and new post date, so they post the
 * opposite side.
 */
package com.dalnovex.accounting.manager;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlAdjustRptDetail;
import com.dalnovex.accounting.dbmodel.GlAdjustRptLog;
import com.dalnovex.accounting.dbmodel.GlAdjustRptMain;
import com.dalnovex.accounting.dbmodel.GlIrlCcyRate;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlAdjustRptDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlAdjustRptMainDao;
import com.dalnovex.accounting.engine.dao.impl.GlIrlCcyRateDao;
import com.dalnovex.accounting.engine.fileaccess.enums.AdjustStatusEnum;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

/**
 * 调账入账
 */
@Component
public class GlAccountAdjustCheckManager {

    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private GlAdjustRptMainDao glAdjustRptMainDao;
    @Resource
    private GlAdjustRptDetailDao glAdjustRptDetailDao;
    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private GlIrlCcyRateDao glIrlCcyRateDao;
    @Resource
    private GlStor glStor;

    /**
     * 基准余额的币种：CBT为各币种折本位币合计
     */
    private static final String CBT = "CBT";

    /**
     * 调账报表明细逐笔记为会计分录：借贷方向、金额取明细，入账日期取明细的入账日期(为空时取会计日期)
     */
    public void createPost(GlSystem glSystem, List<GlAdjustRptDetail> rptDetails) {
        // Each detail gives exactly one post, and no grouping or netting is done.
        List<BsGlPost> bsGlPosts = new ArrayList<>();
        for (GlAdjustRptDetail detail : rptDetails) {
            BsGlPost bsGlPost = new BsGlPost();
            bsGlPost.setReference(detail.getReference());
            bsGlPost.setCompany(glSystem.getCompany());
            bsGlPost.setBranch(detail.getBranch());
            bsGlPost.setSourceBranch(detail.getBranch());
            bsGlPost.setCcy(detail.getCcy());
            bsGlPost.setGlCode(detail.getGlCode());
            bsGlPost.setCrDrInd(detail.getDrCrFlag());
            bsGlPost.setAmount(detail.getTranAmt());
            bsGlPost.setGroupClient(detail.getGroupClient());
            // A detail without a post date is booked on the system's run date.
            bsGlPost.setPostDate(BusiUtil.nvl(detail.getPostDate(), glSystem.getRunDate()));
            bsGlPost.setPeriodNo(glSystem.getPeriodNo());
            // New posts start with status "O", "ADJ" as data flag, "POST" as data type and
            // balance-deal flag "N"; the reversal flag comes from the detail.
            bsGlPost.setStatus("O");
            bsGlPost.setReversal(detail.getReversal());
            bsGlPost.setDataFlag("ADJ");
            bsGlPost.setDataType("POST");
            bsGlPost.setBalanceDealFlag("N");
            bsGlPosts.add(bsGlPost);
        }
        // Index values are added to the whole batch by addBatchGlPostIndex before a single batch
        // insert.
        bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(bsGlPosts, glSystem));
    }

    /**
     * 调账报表明细入账，无明细时不记账
     */
    public void createPosts(GlSystem glSystem, List<GlAdjustRptDetail> rptDetails) {
        // An empty or null detail list writes nothing, instead of passing an empty batch to
        // createPost.
        if (BusiUtil.isNotNull(rptDetails)) {
            createPost(glSystem, rptDetails);
        }
    }

    /**
     * 登记调账报表抬头
     */
    public void makeRptMain(GlAdjustRptMain rptMain) {
        glAdjustRptMainDao.insert(rptMain);
    }

    /**
     * 登记调账报表明细，每笔取新序号
     *
     * @return 登记的明细(同一列表)
     */
    public List<GlAdjustRptDetail> makeDetail(List<GlAdjustRptDetail> rptDetails) {
        for (GlAdjustRptDetail detail : rptDetails) {
            // Every detail gets a fresh sequence value, replacing any id it had, and the same list
            // objects are inserted and returned.
            detail.setIndexId(GlSequences.getGlAdjustRptDetailSeq());
        }
        glAdjustRptDetailDao.insertAddBatch(rptDetails);
        return rptDetails;
    }

    /**
     * 冲正抬头：同参考号，冲正标志Y，调账状态冲正(R)，入账日期为原调账的冲正日期，借贷笔数金额互换
     */
    public GlAdjustRptMain createRptMainReversal(Date tranDate, GlAdjustRptMain rptMain) {
        GlAdjustRptMain reversal = new GlAdjustRptMain();
        // Every same-named property is copied first, so fields not overridden below, such as the
        // reference, stay as in the original header.
        BeanUtils.copyProperties(rptMain, reversal);
        reversal.setReversal("Y");
        reversal.setAdjustStatus(AdjustStatusEnum.R.getCode());
        reversal.setTranDate(tranDate);
        // The reversal posts on the original's reversal-or-maturity date, not on the transaction
        // date passed in.
        reversal.setPostDate(rptMain.getReversalOrMaturity());
        // Counts and amounts are swapped: an original with 2 debits of 300 and 1 credit of 300
        // becomes 1 debit of 300 and 2 credits of 300.
        reversal.setCrNoItems(rptMain.getDrNoItems());
        reversal.setCrAmt(rptMain.getDrAmt());
        reversal.setDrNoItems(rptMain.getCrNoItems());
        reversal.setDrAmt(rptMain.getCrAmt());
        reversal.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        return reversal;
    }

    /**
     * 明细改为冲正明细(就地修改)：借贷方向相反，冲正标志Y，调账状态冲正(R)，状态待入账(O)，入账日期为冲正日期
     */
    public void createRptDetailReversal(Date tranDate, Date reversalDate, List<GlAdjustRptDetail> rptDetails) {
        // One timestamp is taken before the loop, so every detail in the batch carries the same
        // value.
        String timestamp = DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS");
        for (GlAdjustRptDetail detail : rptDetails) {
            // The id is cleared so the old detail's id is not reused; makeDetail assigns new ones.
            detail.setIndexId(null);
            // Only "D" turns into "C"; any other value, including null, becomes "D".
            detail.setDrCrFlag(BusiUtil.isEquals(detail.getDrCrFlag(), "D") ? "C" : "D");
            detail.setReversal("Y");
            detail.setAdjustStatus(AdjustStatusEnum.R.getCode());
            detail.setStatus("O");
            detail.setTranDate(tranDate);
            detail.setPostDate(reversalDate);
            detail.setTranTimestamp(timestamp);
        }
    }

    /**
     * 机构、科目在日期的余额(借正贷负)
     */
    public BigDecimal sumActualBalCalcul(String branch, String ccy, Date date, String glCode) {
        // Passes null logs, so no log records are built.
        return sumActualBalCalcul(branch, ccy, date, glCode, null);
    }

    /**
     * 机构、科目在日期的余额(借正贷负)：币种为CBT时各币种账户折本位币(日期及以前最新中间价)合计，
     * 否则为该币种账户合计；取数的账户余额记入取数记录(非空时)
     */
    public BigDecimal sumActualBalCalcul(String branch, String ccy, Date date, String glCode, List<GlAdjustRptLog> logs) {
        GlAcct example = new GlAcct();
        example.setBranch(branch);
        example.setGlCode(glCode);
        // For "CBT" no currency is set on the example, so accounts in every currency for the
        // branch and subject are read.
        if (BusiUtil.isNotEquals(ccy, CBT)) {
            example.setCcy(ccy);
        }
        // The base currency is read from GlStor's system record, not from the glSystem passed to
        // other methods.
        String baseCcy = glStor.getGlSystem().getBaseCcy();
        BigDecimal sum = BigDecimal.ZERO;
        for (GlAcct glAcct : glAcctDao.selectList(example)) {
            // A null account balance counts as zero, both in the sum and in the log.
            BigDecimal balance = BusiUtil.nvl(glAcct.getActualBal(), BigDecimal.ZERO);
            BigDecimal baseBal = balance;
            // Conversion only happens for "CBT" and for accounts not already in the base currency;
            // otherwise the stored balance is summed as it is.
            if (BusiUtil.isEquals(ccy, CBT) && BusiUtil.isNotEquals(glAcct.getCcy(), baseCcy)) {
                GlIrlCcyRate condition = new GlIrlCcyRate();
                condition.setCcy(glAcct.getCcy());
                condition.setEffectDate(date);
                GlIrlCcyRate rate = glIrlCcyRateDao.selectOne("selectLastMiddleRate", condition);
                if (rate == null) {
                    // A currency with no rate aborts the whole sum with "SERVICE0030", and no
                    // partial total is returned.
                    throw Exceptions.createException("SERVICE0030", glAcct.getCcy());
                }
                // Balance times the middle rate, rounded half-up to two decimals: 100.00 at a rate
                // of 7.10 gives 710.00.
                baseBal = balance.multiply(rate.getMiddleRate()).setScale(2, RoundingMode.HALF_UP);
            }
            sum = sum.add(baseBal);
            // When a list is given, one record per account is added with both the original and the
            // converted balance.
            if (logs != null) {
                GlAdjustRptLog log = new GlAdjustRptLog();
                log.setTranDate(date);
                log.setBranch(glAcct.getBranch());
                log.setGlCode(glAcct.getGlCode());
                log.setCcy(glAcct.getCcy());
                log.setActualBal(balance);
                log.setBaseBal(baseBal);
                logs.add(log);
            }
        }
        return sum;
    }
}
