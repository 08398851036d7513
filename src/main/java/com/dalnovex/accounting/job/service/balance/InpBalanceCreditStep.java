/*
 * Rebuilds the GL balance-check input rows for accounting branches, working through one segment of
 * branch numbers at a time. beforeSegment removes the existing GL rows of each accounting branch
 * in the segment range. writeChunk then writes fresh rows for each chunk's branches, so the
 * removal must happen before the writes. For each branch the posting rows come from one of two
 * GlPostDao queries keyed on the next run date, picked by the system settlement mode. Every
 * posting row is turned into one GlBalanceCheckInp with a newly drawn sequence id.
 */
package com.dalnovex.accounting.job.service.balance;

import com.dalnovex.accounting.dbmodel.GlBalanceCheckInp;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlBalanceCheckInpDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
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
@Service("inpBalanceCreditStep")
public class InpBalanceCreditStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
    private static Logger logger = LoggerFactory.getLogger(InpBalanceCreditStep.class);
    private static final String DATA_TYPE = "GL";
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlBalanceCheckInpDao glBalanceCheckInpDao;

    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlFmBranchDao glFmBranchDao;

    /**
     * The segment start and end become strings and serve as the branch range of the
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
                //补录数据标志，GL：GL_POST；
                deleteParam.setDataType(DATA_TYPE);
                // The delete matches on branch and the GL tag only, so rows of other data types
                // for the branch are kept.
                glBalanceCheckInpDao.delete(deleteParam);
            }
        }
    }

    /**
     * One system record read per chunk gives both the date and the settlement mode for every
     * branch in it; a null chunk list causes no writes, only an error log.
     */
    public void writeChunk(StepContext stepContext, List<GlFmBranch> glFmBranchList) {
        if (BusiUtil.isNotNull(glFmBranchList)) {
            //取下一营业日
            GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
            glSystem.getRunDate();
            // The queries use the next run date rather than the current run date.
            Date nextRunDate = glSystem.getNextRunDate();
            //取出机构号
            List<String> branchList = glFmBranchList.stream().map(GlFmBranch::getBranch).collect(Collectors.toList());
            boolean isZeroSettle = false;
            // A settlement mode of 0 picks the first query; every other value picks the second.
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
        // Just one of the two lists is filled per call, and the other stays empty and adds
        // nothing, so a branch's rows come from one query only.
        Map<String, Object> map = new HashMap<>();
        map.put("nextRunDate", nextRunDate);
        map.put("branch", branch);
        List<GlPost> glPostList1 = new ArrayList<>();
        List<GlPost> glPostList2 = new ArrayList<>();
        if (isZeroSettle) {
            glPostList1 = glPostDao.selectForBalance1(map);
        } else {
            glPostList2 = glPostDao.selectForBalance2(map);
        }
        List<GlBalanceCheckInp> glBalanceCheckInpList = new ArrayList<>();
        glBalanceCheckInpList.addAll(buildGlBalanceCheckInp(glPostList1));
        glBalanceCheckInpList.addAll(buildGlBalanceCheckInp(glPostList2));
        if (BusiUtil.isNotNull(glBalanceCheckInpList)) {
            glBalanceCheckInpDao.insertAddBatch(glBalanceCheckInpList);
        }
    }

    /**
     * 构建明细
     */
    private List<GlBalanceCheckInp> buildGlBalanceCheckInp(List<GlPost> glPostList) {
        // Each posting gives exactly one row, and an empty input list returns an empty list.
        List<GlBalanceCheckInp> glBalanceCheckInpList = new ArrayList<>();
        for (GlPost glPost : glPostList) {
            GlBalanceCheckInp glBalanceCheckInp = new GlBalanceCheckInp();
            // A separate sequence value is drawn from GlSequences for every row.
            glBalanceCheckInp.setGlIndexId(GlSequences.getGlBalanceCheckInpSeq());
            glBalanceCheckInp.setBranch(glPost.getBranch());
            glBalanceCheckInp.setCcy(glPost.getCcy());
            glBalanceCheckInp.setAmount(glPost.getAmount());
            glBalanceCheckInp.setSystemId(glPost.getSystemId());
            glBalanceCheckInp.setPostDate(glPost.getPostDate());
            glBalanceCheckInp.setChannelSeqNo(glPost.getChannelSeqNo());
            //补录数据标志，GL：GL_POST；
            glBalanceCheckInp.setDataType(DATA_TYPE);
            glBalanceCheckInpList.add(glBalanceCheckInp);
        }
        return glBalanceCheckInpList;
    }

}
