package com.dalnovex.accounting.manager;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlAdjustRptDetail;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.util.BusiUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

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

    /**
     * 调账报表明细逐笔记为会计分录：借贷方向、金额取明细，入账日期取明细的入账日期(为空时取会计日期)
     */
    public void createPost(GlSystem glSystem, List<GlAdjustRptDetail> rptDetails) {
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
            bsGlPost.setPostDate(BusiUtil.nvl(detail.getPostDate(), glSystem.getRunDate()));
            bsGlPost.setPeriodNo(glSystem.getPeriodNo());
            bsGlPost.setStatus("O");
            bsGlPost.setReversal(detail.getReversal());
            bsGlPost.setDataFlag("ADJ");
            bsGlPost.setDataType("POST");
            bsGlPost.setBalanceDealFlag("N");
            bsGlPosts.add(bsGlPost);
        }
        bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(bsGlPosts, glSystem));
    }
}
