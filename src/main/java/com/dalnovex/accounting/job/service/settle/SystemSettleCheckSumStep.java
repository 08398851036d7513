/*
 * Builds per-branch summary rows for one check date from the settlement check detail records. Each
 * phase derives that date again by applying DateUtil.getLastDay to the next run date of the
 * GlSystem record, so every phase must see the same next run date. getSegmentList returns no
 * segments when no detail exists for that date. Otherwise beforeSegment deletes the summary rows
 * of each accounting branch in the segment's branch range for that date. writeChunk then regroups
 * each branch's details through buildGlSystemSettleCheckSum and sumCheckAmount and batch-inserts
 * the results. Because the delete comes before the insert, rerunning a segment for the same date
 * does not keep that segment's earlier summaries next to the new ones.
 */
package com.dalnovex.accounting.job.service.settle;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlSystemSettleCheckDetail;
import com.dalnovex.accounting.dbmodel.GlSystemSettleCheckSum;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemSettleCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemSettleCheckSumDao;
import com.dalnovex.accounting.fm.dao.GlFmBranchDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.utils.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 会计核算系统核对结果汇总任务
 */
@Service("systemSettleCheckSumStep")
public class SystemSettleCheckSumStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {
    private static Logger logger = LoggerFactory.getLogger(SystemSettleCheckSumStep.class);
    @Resource
    private GlSystemSettleCheckDetailDao glSystemSettleCheckDetailDao;
    @Resource
    private GlSystemSettleCheckSumDao glSystemSettleCheckSumDao;
    @Resource
    private GlFmBranchDao glFmBranchDao;
    @Resource
    private GlSystemDao glSystemDao;


    /**
     * The detail count for the run date gates the whole step: with zero rows the step gets an
     * empty segment list and does no work, and otherwise segmentation is left to the base class.
     */
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        // The system record is looked up with an empty GlSystem as criteria, so no field narrows
        // the query.
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        Date nextRunDate = glSystem.getNextRunDate();
        Date runDate = DateUtil.getLastDay(nextRunDate);
        GlSystemSettleCheckDetail queryParam = new GlSystemSettleCheckDetail();
        queryParam.setCheckDate(runDate);
        int count = glSystemSettleCheckDetailDao.count(queryParam);
        if (count > 0) {
            return super.getSegmentList(partitionContext, dataLocation);
        }
        return new ArrayList<>();
    }

    /**
     * The segment is used unsplit as its only sub-segment, and a null segment yields an empty
     * list.
     */
    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {

        Segment segment = stepContext.getSegment();
        if (Objects.isNull(segment)) {
            return new ArrayList<>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    @Override
    public void beforeSegment(StepContext stepContext) {
        Comparable segmentStart = stepContext.getSegment().getSegmentStart();
        Comparable segmentEnd = stepContext.getSegment().getSegmentEnd();
        Map<String, Object> params = new HashMap<>();
        // The segment bounds are turned into strings and used as the branch range for the
        // selectAccountingBranch query.
        params.put("branchStart", String.valueOf(segmentStart));
        params.put("branchEnd", String.valueOf(segmentEnd));
        List<GlFmBranch> glFmBranches =
                glFmBranchDao.selectList("selectAccountingBranch", params);
        if (BusiUtil.isNotNull(glFmBranches)) {
            GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
            Date nextRunDate = glSystem.getNextRunDate();
            Date runDate = DateUtil.getLastDay(nextRunDate);
            // Existing summaries are deleted per branch and run date before writeChunk inserts, so
            // this loop must keep the same run date derivation that writeChunk uses.
            for (GlFmBranch glFmBranch : glFmBranches) {
                GlSystemSettleCheckSum glSystemSettleCheckSum = new GlSystemSettleCheckSum();
                glSystemSettleCheckSum.setBranch(glFmBranch.getBranch());
                glSystemSettleCheckSum.setCheckDate(runDate);
                glSystemSettleCheckSumDao.delete(glSystemSettleCheckSum);
            }
        }
    }

    /**
     * Derives the run date again and handles branches one at a time: each branch's details for
     * that date are grouped into summaries and inserted in one batch call.
     */
    public void writeChunk(StepContext stepContext, List<GlFmBranch> glFmBranches) {
        if (BusiUtil.isNotNull(glFmBranches)) {
            logger.info("systemSettleCheckSumStep begin ... glFmBranches size is [{}]", glFmBranches.size());
            List<String> branchList = glFmBranches.stream().map(GlFmBranch::getBranch).collect(Collectors.toList());
            //获取下次运行日期
            GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
            Date nextRunDate = glSystem.getNextRunDate();
            Date runDate = DateUtil.getLastDay(nextRunDate);
            for (String branch : branchList) {
                //查询核对明细
                GlSystemSettleCheckDetail queryParam = new GlSystemSettleCheckDetail();
                queryParam.setBranch(branch);
                queryParam.setCheckDate(runDate);
                List<GlSystemSettleCheckDetail> glSystemSettleCheckDetailList = glSystemSettleCheckDetailDao.selectList(queryParam);
                // A branch with no details for the date inserts nothing and so has no summary row.
                if (BusiUtil.isNotNull(glSystemSettleCheckDetailList)) {
                    List<GlSystemSettleCheckSum> glSystemSettleCheckSums = buildGlSystemSettleCheckSum(glSystemSettleCheckDetailList);
                    glSystemSettleCheckSumDao.insertAddBatch(glSystemSettleCheckSums);
                }
            }
        } else {
            // An empty or null chunk is only logged, and nothing is written.
            logger.error("systemSettleCheckSumStep begin but glFmBranches size is [0]");
        }
    }


    /**
     * 构造系统核对结果汇总
     *
     * @param glSystemSettleCheckDetailList
     * @return
     */
    public List<GlSystemSettleCheckSum> buildGlSystemSettleCheckSum(List<GlSystemSettleCheckDetail> glSystemSettleCheckDetailList) {
        // Groups details by getKey in a map. The first detail of a group creates its summary with
        // a new sequence id, dimensions copied from that detail, and all amounts and the count at
        // zero. Every detail of the group, the first one included, is then added by
        // sumCheckAmount.
        Map<String, GlSystemSettleCheckSum> glSystemSettleCheckSumMap = new HashMap<>();
        if (BusiUtil.isNotNull(glSystemSettleCheckDetailList)) {
            for (GlSystemSettleCheckDetail glSystemSettleCheckDetail : glSystemSettleCheckDetailList) {
                String key = getKey(glSystemSettleCheckDetail);
                if (!glSystemSettleCheckSumMap.containsKey(key)) {
                    GlSystemSettleCheckSum glSystemSettleCheckSum = new GlSystemSettleCheckSum();
                    glSystemSettleCheckSum.setGlIndexId(GlSequences.getGlSystemSettleCheckSumSeq());
                    glSystemSettleCheckSum.setSystemId(glSystemSettleCheckDetail.getSystemId());
                    glSystemSettleCheckSum.setBlameSystemId(glSystemSettleCheckDetail.getBlameSystemId());
                    glSystemSettleCheckSum.setBranch(glSystemSettleCheckDetail.getBranch());
                    glSystemSettleCheckSum.setCcy(glSystemSettleCheckDetail.getCcy());
                    glSystemSettleCheckSum.setGlCode(glSystemSettleCheckDetail.getGlCode());
                    glSystemSettleCheckSum.setCheckDate(glSystemSettleCheckDetail.getCheckDate());
                    glSystemSettleCheckSum.setAmount(BigDecimal.ZERO);
                    glSystemSettleCheckSum.setOthAmount(BigDecimal.ZERO);
                    glSystemSettleCheckSum.setSystemSettleDiffBalance(BigDecimal.ZERO);
                    glSystemSettleCheckSum.setDateDiffBalance(BigDecimal.ZERO);
                    glSystemSettleCheckSum.setRealDiffBalance(BigDecimal.ZERO);
                    // The key includes the check result, so every detail in a group carries this
                    // same result.
                    glSystemSettleCheckSum.setCheckResult(glSystemSettleCheckDetail.getCheckResult());
                    glSystemSettleCheckSum.setDiffNum(0);
                    glSystemSettleCheckSum.setDiffAmt(BigDecimal.ZERO);
                    // Each new group takes the current time as its timestamp, formatted down to
                    // microseconds.
                    glSystemSettleCheckSum.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                    glSystemSettleCheckSumMap.put(key, glSystemSettleCheckSum);
                }
                //累加核对金额
                sumCheckAmount(glSystemSettleCheckSumMap.get(key), glSystemSettleCheckDetail);
            }
        }

        // The values come out of a HashMap, so the summaries have no set order; null or empty
        // input gives an empty list.
        return glSystemSettleCheckSumMap.values().stream().collect(Collectors.toList());

    }


    /**
     * 累加核对金额
     *
     * @param glSystemSettleCheckSum
     * @param glSystemSettleCheckDetail
     */
    private void sumCheckAmount(GlSystemSettleCheckSum glSystemSettleCheckSum, GlSystemSettleCheckDetail glSystemSettleCheckDetail) {
        // Switching on a null check result throws a NullPointerException. Any value other than "1"
        // to "4" throws the GL0000 exception. Either one propagates out of writeChunk before that
        // branch's insert.
        String checkResult = glSystemSettleCheckDetail.getCheckResult();
        switch (checkResult) {
            // Result "1" puts amount into the summary amount with a sign taken from crDrInd, while
            // diffAmt takes it unsigned. For example, a "D" detail of 100 and a non-"D" detail of
            // 30 give amount 70 and diffAmt 130.
            case "1":
                if (BusiUtil.isEquals(glSystemSettleCheckDetail.getCrDrInd(), "D")) {
                    glSystemSettleCheckSum.setAmount(glSystemSettleCheckSum.getAmount().add(glSystemSettleCheckDetail.getAmount()));
                } else {
                    glSystemSettleCheckSum.setAmount(glSystemSettleCheckSum.getAmount().subtract(glSystemSettleCheckDetail.getAmount()));
                }
                glSystemSettleCheckSum.setDiffAmt(glSystemSettleCheckSum.getDiffAmt().add(glSystemSettleCheckDetail.getAmount()));
                break;
            case "2":
                // Result "2" adds amount minus othAmount, keeping its sign, to both
                // systemSettleDiffBalance and diffAmt. For example, amount 100 with othAmount 80
                // adds 20 to each.
                BigDecimal systemDiffBalance = glSystemSettleCheckDetail.getAmount().subtract(glSystemSettleCheckDetail.getOthAmount());
                glSystemSettleCheckSum.setSystemSettleDiffBalance(glSystemSettleCheckSum.getSystemSettleDiffBalance().add(systemDiffBalance));
                glSystemSettleCheckSum.setDiffAmt(glSystemSettleCheckSum.getDiffAmt().add(systemDiffBalance));
                break;
            // Result "4" treats dateDiffBalance the way result "1" treats amount: "D" adds, any
            // other indicator subtracts, and diffAmt adds the unsigned amount.
            case "4":
                if (BusiUtil.isEquals(glSystemSettleCheckDetail.getCrDrInd(), "D")) {
                    glSystemSettleCheckSum.setDateDiffBalance(glSystemSettleCheckSum.getDateDiffBalance().add(glSystemSettleCheckDetail.getAmount()));
                } else {
                    glSystemSettleCheckSum.setDateDiffBalance(glSystemSettleCheckSum.getDateDiffBalance().subtract(glSystemSettleCheckDetail.getAmount()));
                }
                glSystemSettleCheckSum.setDiffAmt(glSystemSettleCheckSum.getDiffAmt().add(glSystemSettleCheckDetail.getAmount()));
                break;
            // Result "3" uses othCrDrInd and othAmount instead of crDrInd and amount, signing the
            // value into othAmount and adding it unsigned to diffAmt.
            case "3":
                if (BusiUtil.isEquals(glSystemSettleCheckDetail.getOthCrDrInd(), "D")) {
                    glSystemSettleCheckSum.setOthAmount(glSystemSettleCheckSum.getOthAmount().add(glSystemSettleCheckDetail.getOthAmount()));
                } else {
                    glSystemSettleCheckSum.setOthAmount(glSystemSettleCheckSum.getOthAmount().subtract(glSystemSettleCheckDetail.getOthAmount()));
                }
                glSystemSettleCheckSum.setDiffAmt(glSystemSettleCheckSum.getDiffAmt().add(glSystemSettleCheckDetail.getOthAmount()));
                break;
            default:
                throw Exceptions.createException("GL0000", "无效的核验结果");
        }
        // realDiffBalance is recomputed after every detail, so it always equals
        // systemSettleDiffBalance minus dateDiffBalance; with 20 and 70 it is -50.
        glSystemSettleCheckSum.setRealDiffBalance(glSystemSettleCheckSum.getSystemSettleDiffBalance().subtract(glSystemSettleCheckSum.getDateDiffBalance()));
        // diffNum counts the details merged into the summary, whatever their result.
        glSystemSettleCheckSum.setDiffNum(glSystemSettleCheckSum.getDiffNum() + 1);
    }

    /**
     * 获取key
     *
     * @param glSystemSettleCheckDetail
     * @return
     */
    private String getKey(GlSystemSettleCheckDetail glSystemSettleCheckDetail) {
        // Plain string concatenation of the seven fields, with check date and check result
        // included; a null field contributes the text "null".
        return glSystemSettleCheckDetail.getSystemId() +
                glSystemSettleCheckDetail.getBlameSystemId() +
                glSystemSettleCheckDetail.getBranch() +
                glSystemSettleCheckDetail.getCcy() +
                glSystemSettleCheckDetail.getGlCode() +
                glSystemSettleCheckDetail.getCheckDate() +
                glSystemSettleCheckDetail.getCheckResult();
    }

}
