/*
 * Sends each reference's CNY postings for the current run date to dailyEnd.debtTransactionBTE two
 * entries at a time, then flags them as handled. exe picks one of two routes per reference. When
 * getOne2OnePostFlg finds equal debit and credit counts, the list is sent in the order the query
 * returns it. Otherwise entries that have an opposite-side entry with the same trade number and
 * amount are kept as they are, and the rest are treated as one merged entry split over several:
 * getMergeGlPost finds the merged entry and dealGlPost expands it into pairs. That second route
 * also writes the resulting entries to the VAT table through insertBsGlPostVat before anything is
 * sent.
 */
package com.dalnovex.accounting.job.service.balance;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostVat;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostVatDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.model.dc.DailyEnd;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.exception.BusinessException;
import com.dalnovex.comet.commons.utils.BeanUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * @ClassName : DailyEndOfSupplyQuantityStep
 * @Description : 补量
 */
@Service("dailyEndOfSupplyQuantityStep")
public class DailyEndOfSupplyQuantityStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(DailyEndOfSupplyQuantityStep.class);
    @Resource
    private GlStor glStor;
    @Resource
    private DailyEnd dailyEnd;
    @Resource
    private BsGlPostDao bsGlPostDao;
    public static String drInd = "D";
    public static String crInd = "C";
    /**
     * Only postings in this currency are loaded for each reference in exe.
     */
    public static String ccy = "CNY";

    @Resource
    private BsGlPostVatDao bsGlPostVatDao;

    public void exe(NormalStepContext normalStepContext) {
        log.debug("开始执行DailyEndOfSupplyQuantityStep");
        // The run date comes from the shared ledger system record and is passed to both queries as
        // the string produced by BusiUtil.dateFormat.
        Date runDate1 = glStor.getGlSystem().getRunDate();
        String runDate = BusiUtil.dateFormat(runDate1);
        List<String> referenceList = bsGlPostDao.selectBsGlPostReference(runDate);
        // With no references for the run date there is nothing to send, and the step ends without
        // writing anything.
        if (BusiUtil.isNull(referenceList)) {
            return;
        }
        log.debug("referenceList[{}]", referenceList);
        for (String reference : referenceList) {
            List<BsGlPost> glPostList = bsGlPostDao.selectBsGlPost(runDate, ccy, reference);
            // A reference whose query returns no entries is skipped, and the loop moves on to the
            // next reference.
            if (BusiUtil.isNull(glPostList) || glPostList.isEmpty()) {
                continue;
            }
            // 判断分录列表是否为一对一传送
            boolean flag = getOne2OnePostFlg(glPostList);
            log.debug("reference=" + reference + ",flag=" + flag);
            // Balanced lists go straight to sending, so no VAT rows are written for them.
            if (flag) {
                debtTransaction(glPostList);
            } else {
                // 找出拆分分录（无序）
                // 找出非拆分分录
                List<BsGlPost> glPostsNoOrderList = new ArrayList<>();
                List<BsGlPost> glPostsOrderList = new ArrayList<>();
                // Each entry is compared against every entry of the same reference, itself
                // included; the side check keeps an entry from matching itself.
                for (BsGlPost glPost1 : glPostList) {
                    boolean jumpFlag = false;
                    for (BsGlPost glPost2 : glPostList) {
                        // Amounts are compared with compareTo, so 100.00 and 100 count as equal; a
                        // debit and a credit of 100 under trade number T1 both land in
                        // glPostsOrderList.
                        if (BusiUtil.isEquals(glPost1.getTradeNo(), glPost2.getTradeNo())
                                && BusiUtil.isNotEquals(glPost1.getCrDrInd(), glPost2.getCrDrInd())
                                && glPost1.getAmount().compareTo(glPost2.getAmount()) == 0) {
                            jumpFlag = true;
                            break;
                        }
                    }
                    // Entries without such a counterpart are the parts of a split posting, and
                    // only they go on to dealGlPost.
                    if (!jumpFlag) {
                        glPostsNoOrderList.add(glPost1);
                    } else {
                        glPostsOrderList.add(glPost1);
                    }
                }
                // 如果有拆分分录，则合并拆分分录
                glPostsOrderList.addAll(dealGlPost(glPostsNoOrderList));
                // 将合并后或者没有拆分的分录存入vat表中
                insertBsGlPostVat(glPostsOrderList);

                // The list sent here holds the matched entries first and then the pairs built by
                // dealGlPost, and debtTransaction groups neighbouring entries in exactly that
                // order.
                debtTransaction(glPostsOrderList);
            }
        }
    }

    /**
     * @Description 判断分录列表是否为一对一传送
     */
    public boolean getOne2OnePostFlg(List<BsGlPost> glPostList) {
        // A list counts as one-to-one only when its size is even and the D count equals the count
        // of all other indicators: D,C,D,C gives true, D,D,C fails on size, and D,D,D,C fails on
        // the counts.
        if (glPostList.size() % 2 == 0) {
            int crNum = 0;
            int drNum = 0;
            for (BsGlPost glPost : glPostList) {
                // Any indicator other than D, null included, is counted as a credit.
                if (BusiUtil.isEquals(glPost.getCrDrInd(), "D")) {
                    drNum += 1;
                } else {
                    crNum += 1;
                }
            }
            if (drNum == crNum) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Sends the list pair by pair and then sets the reference-level flag; entries at positions 2i
     * and 2i+1 are treated as belonging together, so the caller's ordering decides the pairs.
     */
    public void debtTransaction(List<BsGlPost> glPostList) {
        // 将glPostList分为两个1组
        List<List<BsGlPost>> glPostGroupList = new ArrayList<>();
        // With an odd size the last entry falls outside every group.
        for (int i = 0; i < glPostList.size() / 2; i++) {
            List<BsGlPost> glPostTemps = new ArrayList<>();
            // The entry with a positive amount goes first: amounts -50 and 50 become the group
            // [50, -50]. When the first amount is zero or negative the two are swapped without
            // checking the second.
            if (glPostList.get(2 * i).getAmount().compareTo(BigDecimal.ZERO) > 0) {
                glPostTemps.add(glPostList.get(2 * i));
                glPostTemps.add(glPostList.get(2 * i + 1));
            } else {
                glPostTemps.add(glPostList.get(2 * i + 1));
                glPostTemps.add(glPostList.get(2 * i));
            }
            glPostGroupList.add(glPostTemps);
        }
        List<List<BsGlPost>> sendsList = new ArrayList<>();
        try {
            for (List<BsGlPost> glPosts : glPostGroupList) {
                // A pair is added to sendsList only after its send returns, so sendsList holds
                // just the pairs that went out.
                dailyEnd.debtTransactionBTE(glPosts);
                sendsList.add(glPosts);
            }
            // The reference-level flag is set only when every pair was sent; an exception skips
            // it.
            updateRaiseTypeByReference(glPostList);
        } catch (Exception e) {
            // The failure stops the step, so a rerun sends the pairs left unsent.
            log.debug("send tae failed{}", e.getMessage(), e);
            throw e;
        } finally {
            // Runs on success and on failure alike, flagging each entry of the pairs that were
            // sent and leaving the unsent ones unflagged.
            for (List<BsGlPost> glPosts : sendsList) {
                for (BsGlPost tmpGlPost : glPosts) {
                    updateHandleAccountFlag(tmpGlPost.getPostDate(), tmpGlPost.getReference(), tmpGlPost.getIndexId());
                }
            }
        }
    }

    /**
     * Every entry passed in was loaded for one reference, so the first entry's post date and
     * reference identify them all.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    private void updateRaiseTypeByReference(List<BsGlPost> glPostList) {
        bsGlPostDao.updateRaiseTypeByReference(
                glPostList.get(0).getPostDate(),
                glPostList.get(0).getReference(),
                "Y");
    }

    /**
     * Flags a single entry, located by post date, reference and index id, with Y.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    private void updateHandleAccountFlag(Date postDate, String reference, Long indexId) {
        bsGlPostDao.updateHandleAccountFlag(postDate, reference, indexId, "Y");
    }

    /**
     * @Description 拆分合并分录，使其余每笔分录与合并分录的副本成对
     */
    public List<BsGlPost> dealGlPost(List<BsGlPost> glPostList) {
        // The merged entry is the one with the largest absolute amount, and getMergeGlPost throws
        // if the other entries do not add up to it.
        BsGlPost mergeGlPost = getMergeGlPost(glPostList);
        List<BsGlPost> glPostList1 = new ArrayList<>();
        for (BsGlPost glPost : glPostList) {
            // Index ids are compared as strings so the merged entry itself is skipped; each other
            // entry yields one pair.
            if (BusiUtil.isNotEquals(glPost.getIndexId().toString(), mergeGlPost.getIndexId().toString())) {
                BsGlPost target = new BsGlPost();
                // The copy keeps the merged entry's remaining fields but takes this entry's trade
                // number and amount, so each pair balances on its own.
                BeanUtil.copy(mergeGlPost, target);
                target.setTradeNo(glPost.getTradeNo());
                target.setAmount(glPost.getAmount());
                // The debit side goes first: a merged D 300 with credits of 100 under T1 and 200
                // under T2 gives [D100 T1, C100 T1, D200 T2, C200 T2].
                if (BusiUtil.isEquals(mergeGlPost.getCrDrInd(), "D")) {
                    glPostList1.add(target);
                    glPostList1.add(glPost);
                } else {
                    glPostList1.add(glPost);
                    glPostList1.add(target);
                }
            }
        }
        return glPostList1;
    }

    /**
     * @Description 效验合并分录列表的合并值
     */
    public BsGlPost getMergeGlPost(List<BsGlPost> glPostList) {
        // If no entry has a non-zero amount, this empty entry is returned; an empty list also
        // passes the check below with both totals at zero.
        BsGlPost mergeGlPost = new BsGlPost();
        BigDecimal maxAmount = BigDecimal.ZERO;
        BigDecimal sumAmount = BigDecimal.ZERO;
        for (BsGlPost glPost : glPostList) {
            // 获取多记分录的合并分录
            if (maxAmount.compareTo(BusiUtil.abs(glPost.getAmount())) < 0) {
                maxAmount = BusiUtil.abs(glPost.getAmount());
                mergeGlPost = glPost;
            }
            sumAmount = sumAmount.add(BusiUtil.abs(glPost.getAmount()));
        }
        // 校验除合并分录外分录金额和合并分录匹配
        if (sumAmount.compareTo(maxAmount.multiply(new BigDecimal(2))) != 0) {
            throw new BusinessException("合并分录处理拆分有误，需人工处理！");
        } else {
            return mergeGlPost;
        }
    }

    /**
     * @Description 将合并数据存入vat表中
     */
    public void insertBsGlPostVat(List<BsGlPost> glPostList) {
        // Builds one VAT row per entry, so the matched entries and both halves of every split pair
        // are all stored.
        List<BsGlPostVat> bsGlPostVatList = new ArrayList<>();
        for (BsGlPost glPost : glPostList) {
            BsGlPostVat bsGlPostVat = new BsGlPostVat();
            bsGlPostVat.setTradeNo(glPost.getTradeNo());
            bsGlPostVat.setBranch(glPost.getBranch());
            bsGlPostVat.setBaseAcctNo(glPost.getBaseAcctNo());
            // The rule number is stored as the exchange code and the reference as the channel
            // sequence number, while the post date also serves as the last change date.
            bsGlPostVat.setExchangeCode(glPost.getRuleNo());
            bsGlPostVat.setPostDate(glPost.getPostDate());
            bsGlPostVat.setCrDrInd(glPost.getCrDrInd());
            bsGlPostVat.setGlCode(glPost.getGlCode());
            bsGlPostVat.setAmount(glPost.getAmount());
            bsGlPostVat.setStatus(glPost.getStatus());
            bsGlPostVat.setChannelSeqNo(glPost.getReference());
            bsGlPostVat.setNarrative(glPost.getNarrative());
            bsGlPostVat.setReversalSeqNo(glPost.getReversalSeqNo());
            bsGlPostVat.setReversalFlag(glPost.getReversal());
            bsGlPostVat.setTranType(glPost.getTranType());
            bsGlPostVat.setAcctInternalKey(glPost.getAcctInternalKey());
            bsGlPostVat.setLastChangeDate(glPost.getPostDate());
            bsGlPostVat.setBatchDesc("示范机构调用核心记账多对一拆分后分录");
            bsGlPostVat.setTranTimestamp(glPost.getTranTimestamp());
            bsGlPostVatList.add(bsGlPostVat);
        }
        // All rows of the reference are saved in one DAO call before any of its pairs is sent.
        bsGlPostVatDao.saveBsGlPostVat(bsGlPostVatList);
    }

}
