/*
 * Checks that the post group table agrees with the summed postings for each branch and currency in
 * a date window. getSegmentList builds segments only when the system check flag is "Y", and resets
 * the flag to "N" first. writeChunk reads the run dates from the GlSystem held in the step context
 * and calls check once per branch. check sums the group rows, and the posting rows plus optional
 * history, into maps keyed by branch plus currency. It throws GL0000 at the first key whose
 * nonzero amounts differ or appear on one side only. CheckOldPostAndGroupStep reuses check with
 * history included.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlPostGroup;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostGroupDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dbshard.GlDbShardHelper;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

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
 * 银行账表检查
 */
@Service("checkPostAndGroupStep")
public class CheckPostAndGroupStep extends BaseSegmentStep<GlPostGroup, GlPostGroup> {
    @Resource
    protected GlSystemDao glSystemDao;
    @Resource
    private GlPostGroupDao glPostGroupDao;
    @Resource
    private BsGlPostDao bsGlPostDao;
    private Logger logger = LoggerFactory.getLogger(CheckPostAndGroupStep.class);

    @Override
    public void beforeSegment(StepContext batchContext) {
        Map<String, Object> map = new HashMap<>();
        getSegmentCondMap(batchContext, map);
    }

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        // The flag is cleared before the segments are built, so it stays "N" even if a later check
        // throws. Another run then returns an empty list and does nothing until the flag is set to
        // "Y" again.
        if (BusiUtil.isEquals(glSystemDao.getDate().getIsCheck(), "Y")) {
            closeCheckFlag();
            return super.getSegmentList(partitionContext, dataLocation);
        }
        return new ArrayList<>();
    }

    public void closeCheckFlag() {
        GlSystem glSystem = new GlSystem();
        glSystem.setIsCheck("N");
        glSystem.setSeqNo("0");
        glSystemDao.updateByPrimaryKey(glSystem);
    }

    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {
        // Each segment is processed whole as a single sub-segment. A null segment gives no work.
        Segment segment = stepContext.getSegment();
        if (Objects.isNull(segment)) {
            return new ArrayList<>();
        }
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    public void writeChunk(StepContext stepContext, List<GlPostGroup> item) {
        if (BusiUtil.isNull(item)) {
            return;
        }
        // The GlSystem must already be in the step context under the SYSTEM code, or the cast or
        // the date reads fail.
        GlSystem glSystem = (GlSystem) stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
        Date runDate = glSystem.getRunDate();
        Date nextRunDate = glSystem.getNextRunDate();
        for (GlPostGroup glPostGroup : item) {
            logger.debug("start check branch [{}] data for checking bs_gl_post and gl_post_group...", glPostGroup.getBranch());
            // isHist false compares only current postings, over the unshifted run date window.
            check(runDate, nextRunDate, false, glPostGroup.getBranch(), stepContext);
        }
    }

    /**
     * Returns normally when every nonzero branch and currency amount matches on both sides.
     * Otherwise it throws GL0000 with a description of the first difference found.
     */
    public void check(Date runDate, Date nextRunDate, boolean isHist, String branch, StepContext stepContext) {

        Map<String, Object> paramMap = new HashMap<>(3);
        paramMap.put("startDate", runDate);
        paramMap.put("endDate", nextRunDate);
        paramMap.put("branch", branch);

        List<GlPostGroup> postGroupList = glPostGroupDao.selectList("getPostGroupSum", paramMap);

        // Group rows that sum to zero are dropped, so a zero group with no postings is not an
        // error.
        List<GlPostGroup> notZeroPostGroupList = postGroupList.stream()
                .filter(e -> e.getAmount().compareTo(BigDecimal.ZERO) != 0)
                .collect(Collectors.toList());
        Map<String, GlPostGroup> postGroupMap = new HashMap<>();
        if (BusiUtil.isNotNull(notZeroPostGroupList) && notZeroPostGroupList.size() > 0) {
            for (GlPostGroup glPostGroup : notZeroPostGroupList) {
                // The key is the branch and currency strings joined together. If two group rows
                // share a key, the later one replaces the earlier.
                postGroupMap.put(glPostGroup.getBranch() + glPostGroup.getCcy(), glPostGroup);
            }
        }

        GlDbShardHelper.rewriteForNext(branch);

        // The posting sums use the same start date, end date and branch parameters as the group
        // sums.
        List<BsGlPost> postList = bsGlPostDao.selectList("getPostAmountSumByParam", paramMap);

        if (isHist) {
            // History sums are appended to the posting list, so their amounts merge into the same
            // keys below.
            List<BsGlPost> histPostList = bsGlPostDao.selectList("getPostHistAmountSumByParam", paramMap);
            if (Objects.nonNull(histPostList)) {
                postList.addAll(histPostList);
            }
        }

        // Zero rows are removed one by one before merging, and keys whose merged sum is zero are
        // removed after it. A current +5 and a history -5 both stay and merge to 0.
        List<BsGlPost> notZeroPostList = postList.stream()
                .filter(e -> e.getAmount().compareTo(BigDecimal.ZERO) != 0)
                .collect(Collectors.toList());

        // The first row for a key becomes the map entry, and later rows add their amounts into it.
        // For example, current 5 plus history 3 for branch and currency 01CNY gives 8.
        Map<String, BsGlPost> postMap = new HashMap<>();
        if (BusiUtil.isNotNull(notZeroPostList) && notZeroPostList.size() > 0) {
            for (BsGlPost bsGlPost : notZeroPostList) {
                String key = bsGlPost.getBranch() + bsGlPost.getCcy();
                BsGlPost bgp = postMap.get(key);
                if (Objects.isNull(bgp)) {
                    postMap.put(key, bsGlPost);
                } else {
                    bgp.setAmount(bgp.getAmount().add(bsGlPost.getAmount()));
                }
            }
        }

        postMap.values().removeIf(e -> e.getAmount().compareTo(BigDecimal.ZERO) == 0);

        // Each append is followed at once by a throw, so the description only ever holds one
        // message.
        StringBuilder errorDesc = new StringBuilder();
        if (postGroupMap.size() > 0) {
            // First pass: every nonzero group key needs a posting entry with an equal amount. A
            // group of 100 against postings of 90 throws the mismatch message.
            for (Map.Entry<String, GlPostGroup> entry : postGroupMap.entrySet()) {
                if (postMap.containsKey(entry.getKey())) {
                    if (entry.getValue().getAmount().compareTo(postMap.get(entry.getKey()).getAmount()) != 0) {
                        errorDesc.append("-机构" + entry.getValue().getBranch() + "币种"
                                + entry.getValue().getCcy() + "的glPostGroup的金额("
                                + entry.getValue().getAmount() + ")不为零，且和分录金额("
                                + postMap.get(entry.getKey()).getAmount() + ")不符");
                        throw Exceptions
                                .createException("GL0000", new Object[]{errorDesc.toString()});
                    }
                } else {
                    errorDesc.append("-机构" + entry.getValue().getBranch() + "币种"
                            + entry.getValue().getCcy() + "的glPostGroup金额("
                            + entry.getValue().getAmount() + ")不为零");
                    throw Exceptions
                            .createException("GL0000", new Object[]{errorDesc.toString()});
                }

            }
        }

        // Second pass catches nonzero posting keys with no nonzero group entry. When several keys
        // differ, HashMap iteration order decides which one is reported.
        if (postMap.size() > 0) {
            for (Map.Entry<String, BsGlPost> entry : postMap.entrySet()) {
                if (postGroupMap.containsKey(entry.getKey())) {
                    if (entry.getValue().getAmount().compareTo(postGroupMap.get(entry.getKey()).getAmount()) != 0) {
                        errorDesc.append("-机构" + entry.getValue().getBranch() + "币种"
                                + entry.getValue().getCcy() + "的分录的金额("
                                + entry.getValue().getAmount() + ")不为零，且和glpostgroup金额("
                                + postGroupMap.get(entry.getKey()).getAmount() + ")不符");
                        throw Exceptions
                                .createException("GL0000", new Object[]{errorDesc.toString()});

                    }
                } else {
                    errorDesc.append("-机构" + entry.getValue().getBranch() + "币种"
                            + entry.getValue().getCcy() + "的分录金额("
                            + entry.getValue().getAmount() + ")不为零");
                    throw Exceptions
                            .createException("GL0000", new Object[]{errorDesc.toString()});
                }

            }
        }
    }
}
