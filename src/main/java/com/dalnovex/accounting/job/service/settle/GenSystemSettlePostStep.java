/*
 * Turns pending cross-system settlement rows into counter-postings on the blamed system's side,
 * one chunk at a time. writeChunk groups the chunk by channel sequence number, both system ids,
 * currency, reference and post date. For each group it looks up the matching transaction history,
 * first in the live table and then in the backup table for the last run date. A group with history
 * yields one net BsGlPost, plus a date-mismatch check record when the dates differ, and its rows
 * are queued for deletion. A group without history yields at most a missing-counterpart check
 * record, and its rows stay. Posts, check records and deletions are written as three batches once
 * every group has been handled.
 */
package com.dalnovex.accounting.job.service.settle;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.convert.BsGlPostToGlSystemSettlePostConvert;
import com.dalnovex.accounting.convert.BsGlTranHistToBsGlTranHistBakConvert;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.BsGlTranHistBak;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlSystemSettleCheckDetail;
import com.dalnovex.accounting.dbmodel.GlSystemSettlePost;
import com.dalnovex.accounting.dict.AcCrDrIndDict;
import com.dalnovex.accounting.engine.api.GlSystemMappingService;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistBakDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemSettleCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemSettlePostDao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.model.AcMappingParamOutPut;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.settle.service.AcrossSystemSettleService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;
import com.dalnovex.comet.commons.utils.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * Spring bean registered as genSystemSettlePostStep; only the writeChunk hook is implemented here,
 * and it receives each chunk as GlSystemSettlePost rows.
 */
@Service("genSystemSettlePostStep")
public class GenSystemSettlePostStep extends BaseSegmentStep<GlSystemSettlePost, GlSystemSettlePost> {

    private static Logger logger = LoggerFactory.getLogger(GenSystemSettlePostStep.class);

    @Resource
    private BsGlTranHistDao bsGlTranHistDao;

    @Resource
    private BsGlTranHistBakDao bsGlTranHistBakDao;

    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    @Resource
    private AcrossSystemSettleService acrossSystemSettleService;

    @Resource
    private GlIndexCommon glIndexCommon;

    @Resource
    private BsGlPostDao bsGlPostDao;

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private GlSystemSettleCheckDetailDao glSystemSettleCheckDetailDao;

    @Resource
    private GlSystemSettlePostDao glSystemSettlePostDao;

    @Resource
    private GlSystemMappingService glSystemMappingService;

    /**
     * A null or empty chunk only logs. The mapping parameters and the GlSystem row are loaded once
     * per chunk and shared by every group. GlSystem supplies runDate (the default posting date and
     * the check date), lastRunDate (for the backup-table lookup) and nextRunDate (the cutoff for
     * reporting a missing counterpart).
     */
    @Override
    public void writeChunk(StepContext stepContext, List<GlSystemSettlePost> glSystemSettlePostList) {
        if (BusiUtil.isNotNull(glSystemSettlePostList)) {
            logger.info("genSystemSettlePostStep begin ... glSystemSettleTranHists size is [{}]", glSystemSettlePostList.size());
            AcMappingParamOutPut acMappingParamOutPut = acMappingParamInitComponent.init();
            GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());

            List<BsGlPost> bsGlPostList = new ArrayList<>();
            List<GlSystemSettleCheckDetail> glSystemSettleCheckDetailList = new ArrayList<>();
            List<GlSystemSettlePost> deleteGlSystemSettlePosts = new ArrayList<>();

            Map<SystemSettlePostKey, List<GlSystemSettlePost>> groupGlSystemSettlePost = groupGlSystemSettlePost(glSystemSettlePostList);

            for (Map.Entry<SystemSettlePostKey, List<GlSystemSettlePost>> systemSettlePostEntry : groupGlSystemSettlePost.entrySet()) {
                SystemSettlePostKey systemSettlePostKey = systemSettlePostEntry.getKey();
                // Every row of the group is converted to a BsGlPost; the net amount and direction
                // later come from all of them, while the other copied fields come from the first.
                List<BsGlPost> sourceSettlePosts = BsGlPostToGlSystemSettlePostConvert.INSTANCE.from(systemSettlePostEntry.getValue());

                // History is looked up by channel sequence number only. When the live table
                // returns nothing, the backup table is tried with the last run date. Its rows are
                // converted to BsGlTranHist so that the code below treats both sources the same
                // way.
                List<BsGlTranHist> bsGlTranHists = bsGlTranHistDao.selectSettleTranHist(systemSettlePostKey.getChannelSeqNo());

                if (BusiUtil.isNull(bsGlTranHists)) {
                    List<BsGlTranHistBak> bsGlTranHistBaks = bsGlTranHistBakDao.selectSettleTranHist(systemSettlePostKey.getChannelSeqNo(), glSystem.getLastRunDate());
                    if (BusiUtil.isNotNull(bsGlTranHistBaks)) {
                        bsGlTranHists = BsGlTranHistToBsGlTranHistBakConvert.INSTANCE.from(bsGlTranHistBaks);
                    }
                }

                if (BusiUtil.isNotNull(bsGlTranHists)) {
                    //记账日期默认取运行日,流水中有核心系统(CBS)的记录时取其交易日期
                    Date postDate = glSystem.getRunDate();
                    // The loop stops at the first CBS record in list order. For example, history
                    // [other system dated 3 Jan, CBS dated 2 Jan] posts on 2 Jan, while history
                    // with no CBS record keeps the run date.
                    for (BsGlTranHist item : bsGlTranHists) {
                        if (BusiUtil.isEquals(FileSystemEnum.CBS.getCode(), item.getSystemId())) {
                            postDate = item.getTranDate();
                            break;
                        }
                    }
                    BsGlPost settlePost = genSystemSettlePost(acMappingParamOutPut, systemSettlePostKey, sourceSettlePosts,
                            postDate);
                    bsGlPostList.add(settlePost);
                    // Only the first history record's date is compared with the group's post date,
                    // not the CBS date chosen above. A difference adds a date-mismatch check
                    // record, but the group is still posted and deleted.
                    if (systemSettlePostKey.getPostDate().compareTo(bsGlTranHists.get(0).getTranDate()) != 0) {
                        GlSystemSettleCheckDetail glSystemSettleCheckDetail = genSettleCheckDateDiff(systemSettlePostKey, settlePost,
                                bsGlTranHists.get(0), glSystem);
                        glSystemSettleCheckDetailList.add(glSystemSettleCheckDetail);
                    }
                    // Rows are queued for deletion only when a post was generated, so groups
                    // without history remain in the settle-post table.
                    deleteGlSystemSettlePosts.addAll(systemSettlePostEntry.getValue());
                } else {
                    logger.error("业务系统发生跨系统补平,核心系统没有对应流水,渠道流水号:[{}]",
                            systemSettlePostKey.getChannelSeqNo());
                    // A missing counterpart is reported only when the group's post date is before
                    // the next run date. For example, a post date of 5 Jan with a next run date of
                    // 6 Jan is reported, while a post date of 6 Jan is only logged.
                    if (systemSettlePostKey.getPostDate().compareTo(glSystem.getNextRunDate()) < 0) {
                        GlSystemSettleCheckDetail glSystemSettleCheckDetail = genSettleCheckSystemMiss(acMappingParamOutPut,
                                systemSettlePostKey, sourceSettlePosts, glSystem);
                        glSystemSettleCheckDetailList.add(glSystemSettleCheckDetail);
                    }
                }
            }

            // System mapping runs on the posts before addBatchGlPostIndex, and the list that call
            // returns is what gets inserted.
            if (BusiUtil.isNotNull(bsGlPostList)) {
                glSystemMappingService.postListSystemMapping(bsGlPostList);
                bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(bsGlPostList));
            }

            if (BusiUtil.isNotNull(glSystemSettleCheckDetailList)) {
                glSystemSettleCheckDetailDao.insertAddBatch(glSystemSettleCheckDetailList);
            }

            if (BusiUtil.isNotNull(deleteGlSystemSettlePosts)) {
                // Deletion runs last, after posts and check records are written, and removes the
                // original GlSystemSettlePost rows through the deleteByPrimaryKey statement.
                glSystemSettlePostDao.deleteAddBatch("deleteByPrimaryKey", deleteGlSystemSettlePosts);
            }
        } else {
            logger.info("genSystemSettlePostStep begin but glSystemSettlePostList size is [0]");
        }

    }


    /**
     * Builds a check record with result code 1 for a group whose counterpart history was not
     * found. System and blame system keep the key's order, othRunDate takes the group's post date,
     * and runDate is left unset. Branch and GL code come from the first source post, while amount
     * and direction are the net figures that fetchSettleCrDrAmount derives from all source posts.
     */
    private GlSystemSettleCheckDetail genSettleCheckSystemMiss(AcMappingParamOutPut acMappingParamOutPut, SystemSettlePostKey systemSettlePostKey, List<BsGlPost> sourceSettlePosts, GlSystem glSystem) {
        BsGlPost sourceSettlePost = sourceSettlePosts.get(0);
        GlSystemSettleCheckDetail glSystemSettleCheckDetail = new GlSystemSettleCheckDetail();
        glSystemSettleCheckDetail.setGlIndexId(GlSequences.getGlSystemSettleCheckDetailSeq());
        glSystemSettleCheckDetail.setSystemId(systemSettlePostKey.getSystemId());
        glSystemSettleCheckDetail.setBlameSystemId(systemSettlePostKey.getBlameSystemId());
        glSystemSettleCheckDetail.setBranch(sourceSettlePost.getBranch());

        glSystemSettleCheckDetail.setCheckDate(glSystem.getRunDate());
        glSystemSettleCheckDetail.setOthRunDate(systemSettlePostKey.getPostDate());

        glSystemSettleCheckDetail.setChannelSeqNo(systemSettlePostKey.getChannelSeqNo());
        glSystemSettleCheckDetail.setCheckResultDesc("对手系统流水缺失");
        glSystemSettleCheckDetail.setCheckResult("1");
        glSystemSettleCheckDetail.setReference(systemSettlePostKey.getReference());
        // The timestamp is built from the run date, not from the current clock time.
        glSystemSettleCheckDetail.setTranTimestamp(DateUtil.formatDate(glSystem.getRunDate(), "yyyy-MM-dd HH:mm:ss"));
        TwoTuple<String, BigDecimal> settleCrDrAmount = acrossSystemSettleService.fetchSettleCrDrAmount(acMappingParamOutPut, sourceSettlePosts, systemSettlePostKey.getSystemId(), systemSettlePostKey.getBlameSystemId());
        glSystemSettleCheckDetail.setGlCode(sourceSettlePost.getGlCode());
        glSystemSettleCheckDetail.setAmount(settleCrDrAmount.second);
        glSystemSettleCheckDetail.setCrDrInd(settleCrDrAmount.first);
        glSystemSettleCheckDetail.setCcy(systemSettlePostKey.getCcy());
        return glSystemSettleCheckDetail;
    }

    /**
     * Builds a check record with result code 3 when the group's post date differs from the first
     * history record's date. settlePost already has its system ids swapped, so swapping them again
     * here puts the key's original systemId back into systemId. runDate holds the group's post
     * date and othRunDate holds the history date.
     */
    private GlSystemSettleCheckDetail genSettleCheckDateDiff(SystemSettlePostKey systemSettlePostKey, BsGlPost settlePost, BsGlTranHist bsGlTranHist, GlSystem glSystem) {
        GlSystemSettleCheckDetail glSystemSettleCheckDetail = new GlSystemSettleCheckDetail();
        glSystemSettleCheckDetail.setGlIndexId(GlSequences.getGlSystemSettleCheckDetailSeq());
        glSystemSettleCheckDetail.setSystemId(settlePost.getBlameSystemId());
        glSystemSettleCheckDetail.setBlameSystemId(settlePost.getSystemId());
        glSystemSettleCheckDetail.setCheckDate(glSystem.getRunDate());
        glSystemSettleCheckDetail.setRunDate(systemSettlePostKey.getPostDate());
        glSystemSettleCheckDetail.setOthRunDate(bsGlTranHist.getTranDate());
        glSystemSettleCheckDetail.setBranch(settlePost.getBranch());
        glSystemSettleCheckDetail.setCcy(systemSettlePostKey.getCcy());
        glSystemSettleCheckDetail.setChannelSeqNo(settlePost.getChannelSeqNo());
        glSystemSettleCheckDetail.setCheckResultDesc("会计日期不一致");
        glSystemSettleCheckDetail.setCheckResult("3");
        glSystemSettleCheckDetail.setReference(settlePost.getReference());
        glSystemSettleCheckDetail.setTranTimestamp(DateUtil.formatDate(glSystem.getRunDate(), "yyyy-MM-dd HH:mm:ss"));
        glSystemSettleCheckDetail.setGlCode(settlePost.getGlCode());
        // The counterpart fields keep the settle post's own amount and direction.
        glSystemSettleCheckDetail.setOthAmount(settlePost.getAmount());
        glSystemSettleCheckDetail.setOthCrDrInd(settlePost.getCrDrInd());
        glSystemSettleCheckDetail.setGlCode(settlePost.getGlCode());
        glSystemSettleCheckDetail.setAmount(settlePost.getAmount());
        // This direction is replaced just below by its opposite, and any value other than C,
        // including null, becomes C. For example, a post of 100 C gives othCrDrInd C and crDrInd
        // D, both with amount 100.
        glSystemSettleCheckDetail.setCrDrInd(settlePost.getCrDrInd());

        //借贷方向取反
        if (BusiUtil.isEquals(AcCrDrIndDict.CRDRIND_C.getCrDrInd(), settlePost.getCrDrInd())) {
            glSystemSettleCheckDetail.setCrDrInd(AcCrDrIndDict.CRDRIND_D.getCrDrInd());
        } else {
            glSystemSettleCheckDetail.setCrDrInd(AcCrDrIndDict.CRDRIND_C.getCrDrInd());
        }
        return glSystemSettleCheckDetail;
    }

    /**
     * Builds the single net settle post for a group. fetchSettleCrDrAmount reduces all source
     * posts to one direction and amount, and every other field starts as a property copy of the
     * first source post.
     */
    private BsGlPost genSystemSettlePost(AcMappingParamOutPut acMappingParamOutPut, SystemSettlePostKey systemSettlePostKey, List<BsGlPost> sourceSettlePosts, Date postDate) {
        TwoTuple<String, BigDecimal> settleCrDrAmount = acrossSystemSettleService.fetchSettleCrDrAmount(acMappingParamOutPut, sourceSettlePosts, systemSettlePostKey.getSystemId(), systemSettlePostKey.getBlameSystemId());

        BsGlPost bsGlPost = new BsGlPost();
        BeanUtils.copyProperties(sourceSettlePosts.get(0), bsGlPost);
        // The index id is cleared so the new post does not carry the first source post's id.
        bsGlPost.setIndexId(null);
        bsGlPost.setAmount(settleCrDrAmount.second);
        bsGlPost.setCrDrInd(settleCrDrAmount.first);
        //互换
        bsGlPost.setSystemId(systemSettlePostKey.getBlameSystemId());
        bsGlPost.setBlameSystemId(systemSettlePostKey.getSystemId());
        // Posting, value, accounting and channel dates all take the chosen date. The reversal date
        // is replaced only when the copied reversal flag is Y; otherwise it keeps the value copied
        // from the first source post.
        bsGlPost.setPostDate(postDate);
        bsGlPost.setValueDate(postDate);
        bsGlPost.setAccountingDate(postDate);
        bsGlPost.setChannelDate(postDate);
        if (BusiUtil.isNotNull(bsGlPost.getReversal()) &&
                BusiUtil.isEquals(bsGlPost.getReversal(), "Y")) {
            bsGlPost.setReversalDate(postDate);
        }
        // Currency, channel sequence number and reference come from the key, so they match every
        // row of the group.
        bsGlPost.setCcy(systemSettlePostKey.getCcy());
        bsGlPost.setChannelSeqNo(systemSettlePostKey.getChannelSeqNo());
        bsGlPost.setReference(systemSettlePostKey.getReference());
        return bsGlPost;
    }

    /**
     * Rows whose six key fields are all equal share a group, and two nulls count as equal. HashMap
     * iteration order is unspecified, so groups are processed in no set order, while rows inside a
     * group keep their chunk order. A null or empty list gives an empty map.
     */
    private Map<SystemSettlePostKey, List<GlSystemSettlePost>> groupGlSystemSettlePost(List<GlSystemSettlePost> glSystemSettlePostList) {
        Map<SystemSettlePostKey, List<GlSystemSettlePost>> resultMap = new HashMap<>();
        if (BusiUtil.isNotNull(glSystemSettlePostList)) {
            for (GlSystemSettlePost glSystemSettlePost : glSystemSettlePostList) {
                SystemSettlePostKey systemSettlePostKey = getKey(glSystemSettlePost);
                if (!resultMap.containsKey(systemSettlePostKey)) {
                    resultMap.put(systemSettlePostKey, new ArrayList<>());
                }
                resultMap.get(systemSettlePostKey).add(glSystemSettlePost);
            }
        }
        return resultMap;
    }

    /**
     * A fresh key is built per row and never changed after it is put in the map, which lookups
     * need because hashCode depends on every field.
     */
    private SystemSettlePostKey getKey(GlSystemSettlePost glSystemSettlePost) {
        SystemSettlePostKey systemSettlePostKey = new SystemSettlePostKey();
        systemSettlePostKey.setChannelSeqNo(glSystemSettlePost.getChannelSeqNo());
        systemSettlePostKey.setSystemId(glSystemSettlePost.getSystemId());
        systemSettlePostKey.setBlameSystemId(glSystemSettlePost.getBlameSystemId());
        systemSettlePostKey.setCcy(glSystemSettlePost.getCcy());
        systemSettlePostKey.setReference(glSystemSettlePost.getReference());
        systemSettlePostKey.setPostDate(glSystemSettlePost.getPostDate());
        return systemSettlePostKey;
    }

    /**
     * Grouping key whose equals and hashCode cover the same six fields, so rows that differ only
     * in fields outside the key fall into one group and are netted together.
     */
    private static class SystemSettlePostKey {
        private String channelSeqNo;
        private String systemId;
        private String blameSystemId;
        private String ccy;
        private String reference;
        /**
         * Compared with Date.equals, so two post dates on the same day but with different time
         * parts form separate groups.
         */
        private Date postDate;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            SystemSettlePostKey that = (SystemSettlePostKey) o;
            return Objects.equals(channelSeqNo, that.channelSeqNo) && Objects.equals(systemId, that.systemId) && Objects.equals(blameSystemId, that.blameSystemId) && Objects.equals(ccy, that.ccy) && Objects.equals(reference, that.reference) && Objects.equals(postDate, that.postDate);
        }

        @Override
        public int hashCode() {
            return Objects.hash(channelSeqNo, systemId, blameSystemId, ccy, reference, postDate);
        }

        public String getChannelSeqNo() {
            return channelSeqNo;
        }

        public void setChannelSeqNo(String channelSeqNo) {
            this.channelSeqNo = channelSeqNo;
        }

        public String getSystemId() {
            return systemId;
        }

        public void setSystemId(String systemId) {
            this.systemId = systemId;
        }

        public String getBlameSystemId() {
            return blameSystemId;
        }

        public void setBlameSystemId(String blameSystemId) {
            this.blameSystemId = blameSystemId;
        }

        public String getCcy() {
            return ccy;
        }

        public void setCcy(String ccy) {
            this.ccy = ccy;
        }

        public String getReference() {
            return reference;
        }

        public void setReference(String reference) {
            this.reference = reference;
        }

        public Date getPostDate() {
            return postDate;
        }

        public void setPostDate(Date postDate) {
            this.postDate = postDate;
        }
    }
}
