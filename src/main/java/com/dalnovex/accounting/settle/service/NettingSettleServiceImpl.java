/*
 * Nets cross-system settlement entries for the run date. netting reads the net amounts from the
 * selectForNetting query and writes one opposite-side entry per non-zero row into the daily post
 * table. It then marks the rows through updateNetted with the same run-date parameter, all in one
 * transaction.
 */
package com.dalnovex.accounting.settle.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlSystemSettlePost;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemSettlePostDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.settle.api.NettingSettleService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统间清算的净额轧差：核对通过的清算分录的净额反向记入当日分录，清算分录置为已轧差(S)
 */
@Service
public class NettingSettleServiceImpl implements NettingSettleService {

    @Resource
    private GlSystemSettlePostDao glSystemSettlePostDao;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private GlStor glStor;

    @Override
    @Transactional
    public void netting() {
        GlSystem glSystem = glStor.getGlSystem();
        Map<String, Object> param = new HashMap<>();
        param.put("runDate", glSystem.getRunDate());
        // One reference number is drawn per run and shared by every netting entry.
        String reference = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));
        List<BsGlPost> nettingPosts = new ArrayList<>();
        for (GlSystemSettlePost net : glSystemSettlePostDao.<GlSystemSettlePost>selectList("selectForNetting", param)) {
            // A zero net needs no entry.
            if (net.getAmount().signum() == 0) {
                continue;
            }
            BsGlPost post = new BsGlPost();
            post.setReference(reference);
            post.setSystemId(net.getSystemId());
            post.setBranch(net.getBranch());
            post.setCcy(net.getCcy());
            post.setGlCode(net.getGlCode());
            // A positive net is posted as a credit and a negative one as a debit, using the
            // absolute value: 250.00 becomes C 250.00 and -80.00 becomes D 80.00.
            post.setCrDrInd(net.getAmount().signum() > 0 ? "C" : "D");
            post.setAmount(net.getAmount().abs());
            post.setPostDate(glSystem.getRunDate());
            post.setValueDate(glSystem.getRunDate());
            post.setStatus("O");
            post.setReversal("N");
            post.setSourceType("GL");
            post.setSourceModule("GL");
            post.setTranTimestamp(DateUtils.getDateTime());
            nettingPosts.add(post);
        }
        if (BusiUtil.isNotNull(nettingPosts)) {
            // Index ids are assigned with the system record before the batch insert.
            bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(nettingPosts, glSystem));
        }
        // The update runs even when no entries were written. Because it follows the insert in the
        // same transaction, both commit or fail together.
        glSystemSettlePostDao.update("updateNetted", param);
    }
}
