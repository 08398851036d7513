/*
 * Posts one transaction record and returns the errors it produced. The record is checked and
 * marked with the data flag and post flag S, and it gets a timestamp if it has none. Entries are
 * then generated and committed through the group commit component. Any exception sets the post
 * flag to F and adds one error. All errors, from generation or failure, are indexed, stamped with
 * the batch number and inserted together.
 */
package com.dalnovex.accounting.engine.service;

import com.dalnovex.accounting.business.entry.GenSalPostUnit;
import com.dalnovex.accounting.common.GlErrorCommon;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.engine.GenInpPostComponent;
import com.dalnovex.accounting.engine.GenPostComponent;
import com.dalnovex.accounting.engine.GroupInpBsGlPostComponent;
import com.dalnovex.accounting.engine.api.GetTranHistService;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorTranHistDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 交易流水入账：冲正(X)流水先把原流水及其分录置为已冲正，再按核算参数生成分录，流水与分录一同保存
 */
@Service
public class GetTranHistServiceImpl implements GetTranHistService {

    private static final Logger log = LoggerFactory.getLogger(GetTranHistServiceImpl.class);

    @Resource
    private GenPostComponent genPostComponent;
    @Resource
    private GenInpPostComponent genInpPostComponent;
    @Resource
    private GroupInpBsGlPostComponent groupInpBsGlPostComponent;
    @Resource
    private BsGlTranHistDao bsGlTranHistDao;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private GlErrorTranHistDao glErrorTranHistDao;
    @Resource
    private GlErrorCommon glErrorCommon;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private GlStor glStor;

    @Override
    public List<GlErrorTranHist> tranHistDeal(BsGlTranHist bsGlTranHist, String dataFlag, String batchNo) {
        List<GlErrorTranHist> glErrorTranHists = new ArrayList<>();
        Date runDate = glStor.getGlSystem().getRunDate();
        try {
            genPostComponent.checkCovert(bsGlTranHist);
            bsGlTranHist.setDataFlag(dataFlag);
            bsGlTranHist.setPostFlag("S");
            bsGlTranHist.setTranTimestamp((String) BusiUtil.nvl(bsGlTranHist.getTranTimestamp(),
                    DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS")));
            if (BusiUtil.isEquals(bsGlTranHist.getReversal(), "X")) {
                // The original record and its entries are looked up by the reversal sequence
                // number and marked with the run date before the new entries are generated.
                bsGlTranHistDao.updateReversalN(bsGlTranHist.getReversalSeqNo(), runDate, "X");
                bsGlPostDao.updateReversalN(bsGlTranHist.getReversalSeqNo(), runDate, "X");
            }
            GenSalPostUnit unit = genInpPostComponent.genPost(bsGlTranHist);
            glErrorTranHists.addAll(unit.getGlErrorTranHistList());
            // The empty list and the three nulls fill commit arguments that this path leaves
            // empty.
            groupInpBsGlPostComponent.dbCommit(unit.getBsGlTranHistList(), unit.getBsGlPostList(), unit.getMulBuPostList(),
                    Collections.emptyList(), null, null, null, unit.getGlSystemSettlePostList());
        } catch (Exception e) {
            // The exception is logged with the record's sequence number and not rethrown, so the
            // caller sees the failure only through the returned list.
            log.error("流水入账异常_{},{}", bsGlTranHist.getGlSeqNo(), e.getMessage(), e);
            bsGlTranHist.setPostFlag("F");
            // Errors already taken from generation stay in the list, followed by one for the
            // exception.
            glErrorTranHists.add(glErrorCommon.createGlErrorTranHist(bsGlTranHist, e));
        }
        // With no errors, nothing is written and an empty list is returned.
        if (!glErrorTranHists.isEmpty()) {
            glIndexCommon.addGlErrorTranHistIndex(glErrorTranHists);
            // The batch number is set after indexing, so every error row from this call shares
            // batchNo.
            glErrorTranHists.forEach(error -> error.setBatchNo(batchNo));
            glErrorTranHistDao.insertAddBatch(glErrorTranHists);
        }
        return glErrorTranHists;
    }
}
