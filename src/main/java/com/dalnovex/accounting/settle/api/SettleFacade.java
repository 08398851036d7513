package com.dalnovex.accounting.settle.api;

import com.dalnovex.accounting.business.entry.GenPostCacheEntry;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlPost;

import java.util.List;

/**
 * 内部往来(机构间)清算
 */
public interface SettleFacade {

    /**
     * 一笔交易的分录按机构、币种轧差，不平的机构以内部往来科目(清算类型BRANCH)补记轧差分录
     *
     * @return 内部往来分录
     */
    List<GlPost> settle(BsGlTranHist bsGlTranHist, List<BsGlPost> bsGlPosts);

    /**
     * 同上，清算规则取自批量缓存
     */
    List<GlPost> settle(BsGlTranHist bsGlTranHist, List<BsGlPost> bsGlPosts, GenPostCacheEntry genPostCacheEntry);

    /**
     * 机构间清算：分录按机构、币种轧差，不平的机构以内部往来科目(清算类型BRANCH)补记轧差分录
     *
     * @param glPosts        分录
     * @param mutiSettleMode 清算模式(非0)
     * @return 内部往来分录
     */
    List<GlPost> settle(List<GlPost> glPosts, String mutiSettleMode);
}
