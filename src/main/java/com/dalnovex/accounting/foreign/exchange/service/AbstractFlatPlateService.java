package com.dalnovex.accounting.foreign.exchange.service;

import com.dalnovex.accounting.business.entry.GenPostCacheEntry;
import com.dalnovex.accounting.dbmodel.GlFlatPlateParam;
import com.dalnovex.accounting.dbmodel.GlFlatPlateTran;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.foreign.exchange.dao.GlFlatPlateParamDao;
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
     * @param glPosts 分录
     * @param genPost 是否生成平盘分录；否则只返回平盘交易，由日终平盘入账
     * @return 平盘交易与平盘分录
     */
    public TwoTuple<List<GlFlatPlateTran>, List<GlPost>> doFlatPlate(List<? extends GlPost> glPosts, boolean genPost) {
        return doFlatPlate(glPosts, genPost, null);
    }

    /**
     * 同上，平盘参数缓存于批量缓存中
     */
    public TwoTuple<List<GlFlatPlateTran>, List<GlPost>> doFlatPlate(List<? extends GlPost> glPosts, boolean genPost,
                                                                   GenPostCacheEntry genPostCacheEntry) {
        Map<String, List<GlPost>> groups = new LinkedHashMap<>();
        for (GlPost glPost : glPosts) {
            groups.computeIfAbsent(groupKey(glPost), key -> new ArrayList<>()).add(glPost);
        }
        List<GlFlatPlateTran> flatPlateTrans = new ArrayList<>();
        List<GlPost> flatPosts = new ArrayList<>();
        for (List<GlPost> group : groups.values()) {
            BigDecimal net = BigDecimal.ZERO;
            for (GlPost glPost : group) {
                net = "D".equals(glPost.getCrDrInd()) ? net.add(glPost.getAmount()) : net.subtract(glPost.getAmount());
            }
            if (net.signum() == 0) {
                continue;
            }
            GlPost first = group.get(0);
            GlFlatPlateParam param = genPostCacheEntry == null ? flatPlateParam(first.getCcy())
                    : genPostCacheEntry.getFlatPlateParamMap().computeIfAbsent(first.getCcy(), this::flatPlateParam);
            if (param == null) {
                throw Exceptions.createException("FLATPLATE0001", first.getCcy());
            }
            GlFlatPlateTran tran = new GlFlatPlateTran();
            tran.setReference(first.getReference());
            tran.setBranch(first.getBranch());
            tran.setCcy(first.getCcy());
            tran.setGlCode(flatGlCode(param));
            tran.setCrDrInd(net.signum() > 0 ? "C" : "D");
            tran.setAmount(net.abs());
            tran.setTranDate(first.getPostDate());
            tran.setFlatType(flatType());
            flatPlateTrans.add(tran);
            if (genPost) {
                GlPost flatPost = new GlPost();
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
}
