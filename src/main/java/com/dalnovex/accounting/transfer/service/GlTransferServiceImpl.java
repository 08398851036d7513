/*
 * Carries out subject transfers, closing every non-zero account under a transfer type's subject
 * into its target subject. The GL path builds a post pair per account in blue or red form and
 * batch-inserts them with indexes. The multi-book path does the same for multi-book accounts with
 * always-positive posts. Both then work out the next transfer date from the frequency and day, and
 * save it with the deal date on the transfer type in the same transaction as the posts.
 */
package com.dalnovex.accounting.transfer.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTransferType;
import com.dalnovex.accounting.dbmodel.MulGlAcct;
import com.dalnovex.accounting.dbmodel.MulGlPost;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlTransferTypeDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.transfer.inter.GlTransferService;
import com.dalnovex.accounting.transfer.repository.GlTransferRepository;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 科目结转：转出科目每个有余额的账户记一对分录，转出账户余额结平，同账户要素的转入科目记入同额余额
 */
@Service
public class GlTransferServiceImpl implements GlTransferService {
    private static final Logger log = LoggerFactory.getLogger(GlTransferServiceImpl.class);

    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlTransferTypeDao glTransferTypeDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private MulGlAcctDao mulGlAcctDao;
    @Resource
    private MulGlPostDao mulGlPostDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void glTransferEntry(GlTransferType glTransferType, GlSystem glSystem, Map<String, Object> otherParam) {
        Date dealDate = (Date) otherParam.get("dealDate");
        boolean blue = "blue".equals(otherParam.get("redBlueInd"));
        GlAcct query = new GlAcct();
        // The query filters by subject only, so accounts in every branch are transferred, each
        // staying in its own branch.
        query.setGlCode(glTransferType.getGlCode());
        List<GlPost> glPosts = new ArrayList<>();
        for (GlAcct glAcct : glAcctDao.selectList(query)) {
            BigDecimal balance = BusiUtil.nvl(glAcct.getActualBal(), BigDecimal.ZERO);
            if (balance.signum() == 0) {
                continue;
            }
            // 余额借正贷负：余额方向记入转入科目，转出科目蓝字记反方向、红字记同方向负数
            String balanceSide = balance.signum() > 0 ? "D" : "C";
            // Balance -500.00 gives balance side C. Blue posts out D 500.00 and in C 500.00; red
            // posts out C -500.00 and in C 500.00. Both leave the out account at zero.
            String otherSide = balance.signum() > 0 ? "C" : "D";
            GlPost out = GlTransferRepository.post(glAcct, glAcct.getBranch(), glTransferType.getGlCode(), glSystem, otherParam, dealDate);
            out.setCrDrInd(blue ? otherSide : balanceSide);
            out.setAmount(blue ? balance.abs() : balance.abs().negate());
            // The in post uses the target subject but the same account elements, branch included.
            GlPost in = GlTransferRepository.post(glAcct, glAcct.getBranch(), glTransferType.getTargetGlCode(), glSystem, otherParam, dealDate);
            in.setCrDrInd(balanceSide);
            in.setAmount(balance.abs());
            glPosts.add(out);
            glPosts.add(in);
        }
        // The insert is skipped when nothing had a balance, but the next transfer date below is
        // still advanced.
        if (BusiUtil.isNotNull(glPosts)) {
            glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPosts));
        }
        // An absent transfer day becomes "0", and zero is turned into null so no day is passed to
        // getNextDealDate.
        int transferDay = Integer.parseInt((String) BusiUtil.nvl(glTransferType.getTransferDay(), "0"));
        Date nextTransferDate = DateUtils.getNextDealDate(dealDate, null, glTransferType.getTransferFreq(),
                transferDay == 0 ? null : transferDay);
        // Updating the type in the same transaction as the posts means a failure leaves neither
        // the posts nor the moved date.
        glTransferTypeDao.updateTransferDate(glTransferType.getSeqNo(), nextTransferDate, dealDate);
        log.info("科目结转[{}]记账{}笔,下一结转日{}", glTransferType.getSeqNo(), glPosts.size(), nextTransferDate);
    }

    /**
     * 多账套结转：转出科目每个有余额的多账套账户，借方余额记贷方、贷方余额记借方结平，转入科目同账户要素记余额方向
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void glTransferEntryMul(GlTransferType glTransferType, GlSystem glSystem, Map<String, Object> otherParam) {
        // Unlike glTransferEntry, redBlueInd is not read here, so there is no red form.
        Date dealDate = (Date) otherParam.get("dealDate");
        MulGlAcct query = new MulGlAcct();
        query.setGlCode(glTransferType.getGlCode());
        List<MulGlPost> mulGlPosts = new ArrayList<>();
        for (MulGlAcct mulGlAcct : mulGlAcctDao.selectList(query)) {
            BigDecimal balance = BusiUtil.nvl(mulGlAcct.getActualBal(), BigDecimal.ZERO);
            if (balance.signum() == 0) {
                continue;
            }
            // A debit balance of 300.00 gives out C 300.00 and in D 300.00 on the same account
            // elements.
            mulGlPosts.add(createMulPost(mulGlAcct, glTransferType.getGlCode(), balance.signum() > 0 ? "C" : "D", balance.abs(), glSystem, otherParam, dealDate));
            mulGlPosts.add(createMulPost(mulGlAcct, glTransferType.getTargetGlCode(), balance.signum() > 0 ? "D" : "C", balance.abs(), glSystem, otherParam, dealDate));
        }
        if (BusiUtil.isNotNull(mulGlPosts)) {
            mulGlPostDao.insertAddBatch(mulGlPosts);
        }
        // The next date is worked out as in the GL path.
        int transferDay = Integer.parseInt((String) BusiUtil.nvl(glTransferType.getTransferDay(), "0"));
        Date nextTransferDate = DateUtils.getNextDealDate(dealDate, null, glTransferType.getTransferFreq(),
                transferDay == 0 ? null : transferDay);
        glTransferTypeDao.updateTransferDate(glTransferType.getSeqNo(), nextTransferDate, dealDate);
        log.info("多账套科目结转[{}]记账{}笔,下一结转日{}", glTransferType.getSeqNo(), mulGlPosts.size(), nextTransferDate);
    }

    /**
     * Each multi-book post draws its own index from GlSequences at build time, whereas GL posts
     * get theirs through addGlPostIndex before insert. channelSeqNo is set from otherParam only in
     * this builder.
     */
    private MulGlPost createMulPost(MulGlAcct mulGlAcct, String glCode, String crDrInd, BigDecimal amount, GlSystem glSystem, Map<String, Object> otherParam, Date dealDate) {
        MulGlPost mulGlPost = new MulGlPost();
        mulGlPost.setIndexId(GlSequences.getMulGlPostIndex());
        mulGlPost.setReference((String) otherParam.get("reference"));
        mulGlPost.setNarrative((String) otherParam.get("narrative"));
        mulGlPost.setChannelSeqNo((String) otherParam.get("channelSeqNo"));
        mulGlPost.setGlCode(glCode);
        mulGlPost.setCrDrInd(crDrInd);
        mulGlPost.setAmount(amount);
        mulGlPost.setBusinessUnit(mulGlAcct.getBusinessUnit());
        mulGlPost.setBranch(mulGlAcct.getBranch());
        mulGlPost.setCcy(mulGlAcct.getCcy());
        mulGlPost.setProfitCenter(mulGlAcct.getProfitCenter());
        mulGlPost.setSeqNo(mulGlAcct.getSeqNo());
        mulGlPost.setGroupClient(mulGlAcct.getGroupClient());
        mulGlPost.setCompany(mulGlAcct.getCompany());
        mulGlPost.setPostDate(dealDate);
        mulGlPost.setValueDate(dealDate);
        mulGlPost.setPeriodNo(glSystem.getPeriodNo());
        mulGlPost.setStatus("O");
        mulGlPost.setReversal("N");
        mulGlPost.setSourceModule("GL");
        mulGlPost.setSourceType("GL");
        mulGlPost.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        return mulGlPost;
    }
}
