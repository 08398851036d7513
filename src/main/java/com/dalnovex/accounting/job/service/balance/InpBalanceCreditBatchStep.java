/*
 * Rebuilds the BS_GL balance-check input rows for accounting branches, one segment of branch
 * numbers at a time. beforeSegment first deletes the existing BS_GL rows of each accounting branch
 * in the segment range. writeChunk then regenerates rows for the branches of each chunk, so the
 * delete has to run before the writes. For each branch the posting rows come from one of two
 * BsGlPostDao queries keyed on the next run date, chosen by the system settlement mode. Each
 * posting row becomes one GlBalanceCheckInp with a new sequence id.
 */
package com.dalnovex.accounting.job.service.balance;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlBalanceCheckInp;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlBalanceCheckInpDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.fm.dao.GlFmBranchDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 余额贷方
 *
 */
@SuppressWarnings("unchecked")
@Service("inpBalanceCreditBatchStep")
public class InpBalanceCreditBatchStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
    private static Logger logger = LoggerFactory.getLogger(InpBalanceCreditBatchStep.class);
    private static final String DATA_TYPE = "BS_GL";
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlBalanceCheckInpDao glBalanceCheckInpDao;

    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private GlFmBranchDao glFmBranchDao;

    /**
     * The segment bounds are turned into strings and used as a branch range for the
     * selectAccountingBranch query.
     */
    @Override
    public void beforeSegment(StepContext stepContext) {
        //机构号
        String branchStart = String.valueOf(stepContext.getSegment().getSegmentStart());
        String branchEnd = String.valueOf(stepContext.getSegment().getSegmentEnd());
        //按照机构号从机构表中查询有效机构
        Map<String, Object> params = new HashMap<>();
        params.put("branchStart", branchStart);
        params.put("branchEnd", branchEnd);
        List<GlFmBranch> glFmBranchList = glFmBranchDao.selectList("selectAccountingBranch", params);
        if (BusiUtil.isNotNull(glFmBranchList)) {
            for (GlFmBranch glFmBranch : glFmBranchList) {
                GlBalanceCheckInp deleteParam = new GlBalanceCheckInp();
                deleteParam.setBranch(glFmBranch.getBranch());
                //补录数据标志，BS_GL：BS_GL_POST；
                deleteParam.setDataType(DATA_TYPE);
                // Only rows tagged BS_GL are deleted, so rows of other data types for the same
                // branch stay in place.
                glBalanceCheckInpDao.delete(deleteParam);
            }
        }
    }

    /**
     * All branches of the chunk share one read of the system record, which supplies both the date
     * and the settlement mode; a null chunk list writes nothing and only logs an error.
     */
    public void writeChunk(StepContext stepContext, List<GlFmBranch> glFmBranchList) {
        if (BusiUtil.isNotNull(glFmBranchList)) {
            //取下一营业日
            GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
            glSystem.getRunDate();
            // Postings are selected against the next run date, not the current one.
            Date nextRunDate = glSystem.getNextRunDate();
            //取出机构号
            List<String> branchList = glFmBranchList.stream().map(GlFmBranch::getBranch).collect(Collectors.toList());
            boolean isZeroSettle = false;
            // Settlement mode 0 selects the first query, and any other value selects the second.
            if (BusiUtil.isEquals(glSystem.getMutiSettleMode(), "0")) {
                isZeroSettle = true;
            }
            //根据机构号和上面的日期生成补录数据
            for (String branch : branchList) {
                genBalanceCheck(branch, nextRunDate, isZeroSettle);
            }
        } else {
            logger.error("inpBalanceCheckStep begin but glFmBranchList size is [0]");
        }
    }

    /**
     * 生成余额检查补录数据
     */
    private void genBalanceCheck(String branch, Date nextRunDate, boolean isZeroSettle) {
        // Only one of the two lists is filled per call; the other stays empty and contributes no
        // rows, so a branch's rows always come from a single query.
        Map<String, Object> map = new HashMap<>();
        map.put("nextRunDate", nextRunDate);
        map.put("branch", branch);
        List<BsGlPost> bsGlPostList1 = new ArrayList<>();
        List<BsGlPost> bsGlPostList2 = new ArrayList<>();
        if (isZeroSettle) {
            bsGlPostList1 = bsGlPostDao.selectForBalance1(map);
        } else {
            bsGlPostList2 = bsGlPostDao.selectForBalance2(map);
        }
        List<GlBalanceCheckInp> glBalanceCheckInpList = new ArrayList<>();
        glBalanceCheckInpList.addAll(buildGlBalanceCheckInp(bsGlPostList1));
        glBalanceCheckInpList.addAll(buildGlBalanceCheckInp(bsGlPostList2));
        if (BusiUtil.isNotNull(glBalanceCheckInpList)) {
            glBalanceCheckInpDao.insertAddBatch(glBalanceCheckInpList);
        }
    }

    /**
     * 构建明细
     */
    private List<GlBalanceCheckInp> buildGlBalanceCheckInp(List<BsGlPost> bsGlPostList) {
        // Produces one row per posting, and an empty posting list yields an empty result.
        List<GlBalanceCheckInp> glBalanceCheckInpList = new ArrayList<>();
        for (BsGlPost bsGlPost : bsGlPostList) {
            GlBalanceCheckInp glBalanceCheckInp = new GlBalanceCheckInp();
            // Every row draws its own id from GlSequences, one sequence call per posting.
            glBalanceCheckInp.setGlIndexId(GlSequences.getGlBalanceCheckInpSeq());
            glBalanceCheckInp.setBranch(bsGlPost.getBranch());
            glBalanceCheckInp.setCcy(bsGlPost.getCcy());
            glBalanceCheckInp.setAmount(bsGlPost.getAmount());
            glBalanceCheckInp.setSystemId(bsGlPost.getSystemId());
            glBalanceCheckInp.setPostDate(bsGlPost.getPostDate());
            glBalanceCheckInp.setChannelSeqNo(bsGlPost.getChannelSeqNo());
            //补录数据标志，BS_GL：BS_GL_POST；
            glBalanceCheckInp.setDataType(DATA_TYPE);
            glBalanceCheckInpList.add(glBalanceCheckInp);
        }
        return glBalanceCheckInpList;
    }

}
