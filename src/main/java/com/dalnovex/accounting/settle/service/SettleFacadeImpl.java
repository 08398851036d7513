/*
 * Balances entries between branches. Each public settle groups its entries by branch and currency
 * in first-seen order and calls offset per group. offset nets debits against credits and, when the
 * net is not zero, returns one entry in the opposite direction on the BRANCH settlement GL for
 * that currency. The variants differ in where the rule comes from: a primary-key lookup per
 * unbalanced group, or the batch cache map keyed BRANCH|currency. offset is static and is shared
 * with AcrossSystemSettleService, which passes SYSTEM rules.
 */
package com.dalnovex.accounting.settle.service;

import com.dalnovex.accounting.business.entry.GenPostCacheEntry;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSettleRule;
import com.dalnovex.accounting.settle.api.SettleFacade;
import com.dalnovex.accounting.settle.dao.GlSettleRuleDao;
import com.dalnovex.accounting.util.Exceptions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 内部往来清算
 */
@Service
public class SettleFacadeImpl implements SettleFacade {

    static final String BRANCH = "BRANCH";

    @Resource
    private GlSettleRuleDao glSettleRuleDao;

    @Override
    public List<GlPost> settle(BsGlTranHist bsGlTranHist, List<BsGlPost> bsGlPosts) {
        return settle(bsGlPosts, ccy -> {
            GlSettleRule key = new GlSettleRule();
            key.setSettleType(BRANCH);
            key.setCcy(ccy);
            return glSettleRuleDao.selectByPrimaryKey(key);
        });
    }

    @Override
    public List<GlPost> settle(BsGlTranHist bsGlTranHist, List<BsGlPost> bsGlPosts, GenPostCacheEntry genPostCacheEntry) {
        Map<String, GlSettleRule> rules = genPostCacheEntry.getAcMappingParamOutPut().getSettleRuleMap();
        // A missing cache entry returns null, which makes offset throw SETTLE0002 for that
        // currency.
        return settle(bsGlPosts, ccy -> rules.get(BRANCH + "|" + ccy));
    }

    private static List<GlPost> settle(List<BsGlPost> bsGlPosts, Function<String, GlSettleRule> ruleOfCcy) {
        Map<String, List<BsGlPost>> groups = new LinkedHashMap<>();
        for (BsGlPost bsGlPost : bsGlPosts) {
            groups.computeIfAbsent(bsGlPost.getBranch() + "|" + bsGlPost.getCcy(), key -> new ArrayList<>()).add(bsGlPost);
        }
        List<GlPost> settlePosts = new ArrayList<>();
        for (List<BsGlPost> group : groups.values()) {
            GlPost settlePost = offset(group, ruleOfCcy);
            if (settlePost != null) {
                settlePosts.add(settlePost);
            }
        }
        return settlePosts;
    }

    /**
     * 一组分录借贷不平时的轧差分录：记往来科目、方向与差额相反；平衡时为null
     */
    static GlPost offset(List<? extends GlPost> group, Function<String, GlSettleRule> ruleOfCcy) {
        // Debits add and credits subtract; any indicator other than D counts as a credit.
        BigDecimal net = BigDecimal.ZERO;
        for (GlPost glPost : group) {
            net = "D".equals(glPost.getCrDrInd()) ? net.add(glPost.getAmount()) : net.subtract(glPost.getAmount());
        }
        // A group whose amounts cancel returns null. group.get(0) is therefore reached only when
        // the net is non-zero, which means the group has entries.
        if (net.signum() == 0) {
            return null;
        }
        GlPost first = group.get(0);
        // The rule is fetched only for unbalanced groups, by the first entry's currency. Every
        // caller groups by currency, so this is the currency of the whole group.
        GlSettleRule rule = ruleOfCcy.apply(first.getCcy());
        if (rule == null) {
            throw Exceptions.createException("SETTLE0002", first.getCcy());
        }
        GlPost settlePost = new GlPost();
        // The new entry inherits branch, currency, reference and other fields from the first
        // entry. The index id is cleared so it does not carry the first entry's index.
        BeanUtils.copyProperties(first, settlePost);
        settlePost.setIndexId(null);
        settlePost.setGlCode(rule.getSettleGlCode());
        // Example: D 1,000 and C 600 net 400, giving C 400; D 200 and C 500 net -300, giving D
        // 300.
        settlePost.setCrDrInd(net.signum() > 0 ? "C" : "D");
        settlePost.setAmount(net.abs());
        return settlePost;
    }

    @Override
    public List<GlPost> settle(List<GlPost> glPosts, String mutiSettleMode) {
        Map<String, List<GlPost>> groups = new LinkedHashMap<>();
        for (GlPost glPost : glPosts) {
            groups.computeIfAbsent(glPost.getBranch() + "|" + glPost.getCcy(), key -> new ArrayList<>()).add(glPost);
        }
        List<GlPost> settlePosts = new ArrayList<>();
        for (List<GlPost> group : groups.values()) {
            GlPost settlePost = offset(group, ccy -> {
                GlSettleRule key = new GlSettleRule();
                key.setSettleType(BRANCH);
                key.setCcy(ccy);
                return glSettleRuleDao.selectByPrimaryKey(key);
            });
            if (settlePost != null) {
                settlePosts.add(settlePost);
            }
        }
        return settlePosts;
    }
}
