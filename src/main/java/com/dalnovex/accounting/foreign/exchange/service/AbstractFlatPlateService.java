/*
 * Nets debits against credits within groups of postings. For each group left uneven, it records a
 * flat transaction and, if asked, a balancing posting on a currency-specific account. Subclasses
 * choose the grouping key, the parameter account that takes the difference and the flat type code,
 * and doFlatPlate does the rest. Inputs may be postings or accounts; an account is first turned
 * into a posting for its balance, so end-of-day runs reuse the same netting loop. The result is a
 * pair: the flat transactions, then the flat postings.
 */
package com.dalnovex.accounting.foreign.exchange.service;

import com.dalnovex.accounting.business.entry.GenPostCacheEntry;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlFlatPlateParam;
import com.dalnovex.accounting.dbmodel.GlFlatPlateTran;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.foreign.exchange.dao.GlFlatPlateParamDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;

/**
 * 平盘：同一分组(由子类定义)的分录借贷不平时，按币种的平盘参数补记轧差分录，使分组借贷平衡
 */
public abstract class AbstractFlatPlateService {

    @Resource
    private GlFlatPlateParamDao glFlatPlateParamDao;
    @Resource
    private GlStor glStor;

    /**
     * 须借贷平衡的分组
     */
    protected abstract String groupKey(GlPost glPost);

    /**
     * 轧差分录的科目
     */
    protected abstract String flatGlCode(GlFlatPlateParam glFlatPlateParam);

    /**
     * 平盘类型
     */
    protected abstract String flatType();

    /**
     * @param glPosts 分录；日终平盘时为账户(GlAcct)，以账户余额作分录轧差
     * @param genPost 是否生成平盘分录；否则只返回平盘交易，由日终平盘入账
     * @return 平盘交易与平盘分录
     */
    public TwoTuple<List<GlFlatPlateTran>, List<GlPost>> doFlatPlate(List<?> glPosts, boolean genPost) {
        // With no cache entry, every uneven group reads its flat parameter from the database.
        return doFlatPlate(glPosts, genPost, null);
    }

    /**
     * 同上，平盘参数缓存于批量缓存中
     */
    public TwoTuple<List<GlFlatPlateTran>, List<GlPost>> doFlatPlate(List<?> glPosts, boolean genPost,
                                                                   GenPostCacheEntry genPostCacheEntry) {
        // A linked map keeps groups, and so the flat transactions, in the order each key is first
        // met.
        Map<String, List<GlPost>> groups = new LinkedHashMap<>();
        GlSystem glSystem = null;
        for (Object item : glPosts) {
            // The system record is fetched once, and only when the list holds accounts, because
            // only balancePost needs the run date and period.
            if (item instanceof GlAcct && glSystem == null) {
                glSystem = glStor.getGlSystem();
            }
            // Anything that is not a GlAcct is cast to GlPost, so any other element type fails
            // here.
            GlPost glPost = item instanceof GlAcct ? balancePost((GlAcct) item, glSystem) : (GlPost) item;
            groups.computeIfAbsent(groupKey(glPost), key -> new ArrayList<>()).add(glPost);
        }
        List<GlFlatPlateTran> flatPlateTrans = new ArrayList<>();
        List<GlPost> flatPosts = new ArrayList<>();
        for (List<GlPost> group : groups.values()) {
            BigDecimal net = BigDecimal.ZERO;
            for (GlPost glPost : group) {
                // Net is debits minus credits: D 100 with C 80 gives +20, and D 50 with C 70 gives
                // -20.
                net = "D".equals(glPost.getCrDrInd()) ? net.add(glPost.getAmount()) : net.subtract(glPost.getAmount());
            }
            // A balanced group needs no flat entry and no parameter lookup.
            if (net.signum() == 0) {
                continue;
            }
            // Every subclass key includes currency, so the first posting's currency, reference,
            // branch and dates stand for the whole group.
            GlPost first = group.get(0);
            // With a cache, each currency's parameter is read once per batch. computeIfAbsent
            // stores no null, so a missing currency is read again each time.
            GlFlatPlateParam param = genPostCacheEntry == null ? flatPlateParam(first.getCcy())
                    : genPostCacheEntry.getFlatPlateParamMap().computeIfAbsent(first.getCcy(), this::flatPlateParam);
            // A missing parameter aborts the whole call with FLATPLATE0001 naming the currency.
            if (param == null) {
                throw Exceptions.createException("FLATPLATE0001", first.getCcy());
            }
            GlFlatPlateTran tran = new GlFlatPlateTran();
            tran.setSeqNo(GlSequences.getGlFlatPlateTranSeqs(1).get(0));
            tran.setReference(first.getReference());
            tran.setBranch(first.getBranch());
            tran.setCcy(first.getCcy());
            tran.setGlCode(flatGlCode(param));
            // The flat entry takes the side opposite the surplus: net +20 gives C 20 and net -20
            // gives D 20, after which the group nets to zero.
            tran.setCrDrInd(net.signum() > 0 ? "C" : "D");
            tran.setAmount(net.abs());
            tran.setTranDate(first.getPostDate());
            tran.setFlatType(flatType());
            flatPlateTrans.add(tran);
            // Without genPost the second list stays empty.
            if (genPost) {
                GlPost flatPost = new GlPost();
                // Copying the first posting keeps its reference, branch, client and dates. The
                // index id is cleared so the copied posting's index is not reused.
                BeanUtils.copyProperties(first, flatPost);
                flatPost.setIndexId(null);
                flatPost.setGlCode(tran.getGlCode());
                flatPost.setCrDrInd(tran.getCrDrInd());
                flatPost.setAmount(tran.getAmount());
                flatPosts.add(flatPost);
            }
        }
        return new TwoTuple<>(flatPlateTrans, flatPosts);
    }

    private GlFlatPlateParam flatPlateParam(String ccy) {
        GlFlatPlateParam key = new GlFlatPlateParam();
        key.setCcy(ccy);
        return glFlatPlateParamDao.selectByPrimaryKey(key);
    }

    /**
     * 账户余额作为平盘分录：余额借正贷负，记账日为会计日期，参考号为平盘类型加会计日期
     */
    private GlPost balancePost(GlAcct glAcct, GlSystem glSystem) {
        // A null balance counts as zero, which yields a D 0 posting that leaves the group's net
        // unchanged.
        BigDecimal balance = BusiUtil.nvl(glAcct.getActualBal(), BigDecimal.ZERO);
        GlPost glPost = new GlPost();
        // FLATPLATE plus the flat type code plus the run date string, so each flat type gets one
        // reference per run date.
        glPost.setReference("FLATPLATE" + flatType() + BusiUtil.convertDate2Str(glSystem.getRunDate()));
        glPost.setBranch(glAcct.getBranch());
        glPost.setCcy(glAcct.getCcy());
        glPost.setGlCode(glAcct.getGlCode());
        glPost.setClientNo(glAcct.getClientNo());
        glPost.setProfitCenter(glAcct.getProfitCenter());
        glPost.setSeqNo(glAcct.getSeqNo());
        glPost.setGroupClient(glAcct.getGroupClient());
        glPost.setSystemId(glAcct.getSystemId());
        glPost.setCompany(glAcct.getCompany());
        // Debit balances are positive: balance 300 becomes D 300, and balance -300 becomes C 300.
        glPost.setCrDrInd(balance.signum() >= 0 ? "D" : "C");
        glPost.setAmount(balance.abs());
        glPost.setPostDate(glSystem.getRunDate());
        glPost.setValueDate(glSystem.getRunDate());
        glPost.setPeriodNo(glSystem.getPeriodNo());
        glPost.setStatus("O");
        glPost.setReversal("N");
        glPost.setSourceModule("GL");
        glPost.setSourceType("EOD");
        glPost.setNarrative("日终平盘");
        return glPost;
    }
}
