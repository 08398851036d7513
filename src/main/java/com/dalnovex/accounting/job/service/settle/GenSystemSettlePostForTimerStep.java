/*
 * Turns pending system-to-system settlement posts into netting ledger posts and removes the
 * settlement rows it has consumed. A chunk is grouped by a six-field key, and each group's
 * transaction history is looked up by channel sequence number. Only groups with history yield one
 * netting post, whose direction and amount come from the cross-system settle service. The new
 * posts are mapped, given ledger index ids and batch-inserted, and the settlement rows of those
 * groups are then deleted by primary key. Groups without history stay untouched in the settlement
 * table.
 */
package com.dalnovex.accounting.job.service.settle;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.convert.BsGlPostToGlSystemSettlePostConvert;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlSystemSettlePost;
import com.dalnovex.accounting.engine.api.GlSystemMappingService;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemSettlePostDao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.model.AcMappingParamOutPut;
import com.dalnovex.accounting.settle.service.AcrossSystemSettleService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;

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

@Service("genSystemSettlePostForTimerStep")
public class GenSystemSettlePostForTimerStep extends BaseSegmentStep<GlSystemSettlePost, GlSystemSettlePost> {
    private static Logger logger = LoggerFactory.getLogger(GenSystemSettlePostForTimerStep.class);

    @Resource
    private BsGlTranHistDao bsGlTranHistDao;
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
    private GlSystemSettlePostDao glSystemSettlePostDao;
    @Resource
    private GlSystemMappingService glSystemMappingService;

    /**
     * Always yields an empty segment list, whatever the partition context or data location.
     */
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        return new ArrayList<>();
    }

    @Override
    public void writeChunk(StepContext stepContext, List<GlSystemSettlePost> glSystemSettlePostList) {
        // An empty chunk is only logged, and no mapping parameters or system dates are loaded.
        if (BusiUtil.isNotNull(glSystemSettlePostList)) {
            logger.info("genSystemSettlePostForTimerStep begin ... glSystemSettleTranHists size is [{}]", glSystemSettlePostList.size());
            // Mapping parameters and the system record are loaded once and shared by every group
            // in the chunk.
            AcMappingParamOutPut acMappingParamOutPut = acMappingParamInitComponent.init();
            GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
            List<BsGlPost> bsGlPostList = new ArrayList<>();
            List<GlSystemSettlePost> deleteGlSystemSettlePosts = new ArrayList<>();
            // Records that differ in any of channel sequence number, system, blame system,
            // currency, reference or post date fall into separate groups, and each group yields at
            // most one netting post.
            Map<SystemSettlePostKey, List<GlSystemSettlePost>> groupGlSystemSettlePost = groupGlSystemSettlePost(glSystemSettlePostList);
            for (Map.Entry<SystemSettlePostKey, List<GlSystemSettlePost>> systemSettlePostEntry : groupGlSystemSettlePost.entrySet()) {
                SystemSettlePostKey systemSettlePostKey = systemSettlePostEntry.getKey();
                // The group's settlement rows become ledger posts that feed the netting
                // calculation and act as the template for the new post.
                List<BsGlPost> sourceSettlePosts = BsGlPostToGlSystemSettlePostConvert.INSTANCE.from(systemSettlePostEntry.getValue());
                // History is matched by channel sequence number alone, so groups that share a
                // sequence number but differ in other key fields see the same history rows.
                List<BsGlTranHist> bsGlTranHists = bsGlTranHistDao.selectSettleTranHist(systemSettlePostKey.getChannelSeqNo());
                // A group without history is skipped entirely: no post is made and its settlement
                // rows are not queued for deletion, so they remain for a later run.
                if (BusiUtil.isNotNull(bsGlTranHists)) {
                    // 默认使用当前系统运行日作为分录日期
                    Date postDate = glSystem.getRunDate();
                    // The first history row whose system id equals the CBS code replaces the run
                    // date with its transaction date and ends the scan. For example, rows from
                    // system X and then CBS dated D give D; if there is no CBS row, the system run
                    // date stays.
                    for(BsGlTranHist item: bsGlTranHists){
                        //如果主机是CBS，则使用原交易的日期
                        if(BusiUtil.isEquals(FileSystemEnum.CBS.getCode(), item.getSystemId())){
                            postDate = item.getTranDate();
                            break;
                        }
                    }
                    BsGlPost settlePost = genSystemSettlePost(acMappingParamOutPut, systemSettlePostKey, sourceSettlePosts, postDate);
                    bsGlPostList.add(settlePost);
                    // Only rows of groups that produced a netting post are queued for deletion,
                    // which keeps deletions in step with the posts created.
                    deleteGlSystemSettlePosts.addAll(systemSettlePostEntry.getValue());
                }
            }
            // Posts are passed through system mapping, then given index ids, and then inserted.
            // All of this happens before any settlement row is deleted.
            if (BusiUtil.isNotNull(bsGlPostList)) {
                glSystemMappingService.postListSystemMapping(bsGlPostList);
                bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(bsGlPostList));
            }
            if (BusiUtil.isNotNull(deleteGlSystemSettlePosts)) {
                // Deletion is batched by primary key over exactly the settlement rows collected
                // above.
                glSystemSettlePostDao.deleteAddBatch("deleteByPrimaryKey", deleteGlSystemSettlePosts);
            }
        } else {
            logger.info("genSystemSettlePostForTimerStep begin but glSystemSettlePostList size is [0]");
        }
    }

    /**
     * 生成分录
     *
     * @param acMappingParamOutPut 轧差相关配置
     * @param systemSettlePostKey  轧差分录分类的key值
     * @param sourceSettlePosts    相关分录
     * @param postDate             分录日期
     * @return 新生成分录
     */
    private BsGlPost genSystemSettlePost(AcMappingParamOutPut acMappingParamOutPut, SystemSettlePostKey systemSettlePostKey, List<BsGlPost> sourceSettlePosts, Date postDate) {
        // The settle service returns a pair: first is the credit/debit indicator and second is the
        // netting amount. Both are derived from the group's posts together with the key's system
        // and blame system.
        TwoTuple<String, BigDecimal> settleCrDrAmount = acrossSystemSettleService.fetchSettleCrDrAmount(acMappingParamOutPut, sourceSettlePosts, systemSettlePostKey.getSystemId(), systemSettlePostKey.getBlameSystemId());
        BsGlPost bsGlPost = new BsGlPost();
        // All other fields are copied from the first post of the group. This needs a non-empty
        // converted list; every group holds at least one settlement row.
        BeanUtils.copyProperties(sourceSettlePosts.get(0), bsGlPost);
        //清空旧流水id，使其在新增的时候生成新的流水id
        bsGlPost.setIndexId(null);
        //设置轧差计算出的借贷标志及金额
        bsGlPost.setAmount(settleCrDrAmount.second);
        bsGlPost.setCrDrInd(settleCrDrAmount.first);
        // System and blame system are swapped relative to the key: a group keyed with system A and
        // blame system B yields a post with system B and blame system A.
        bsGlPost.setSystemId(systemSettlePostKey.getBlameSystemId());
        bsGlPost.setBlameSystemId(systemSettlePostKey.getSystemId());
        // 轧差分录的交易日期、入账日期、交易核心日期、业务核心日期、冲正日期与分录日期相同
        bsGlPost.setPostDate(postDate);
        bsGlPost.setValueDate(postDate);
        bsGlPost.setAccountingDate(postDate);
        bsGlPost.setChannelDate(postDate);
        // The reversal date is moved to the post date only when the copied reversal flag is Y;
        // otherwise the copied reversal date is left as it was.
        if (BusiUtil.isNotNull(bsGlPost.getReversal()) && BusiUtil.isEquals(bsGlPost.getReversal(), "Y")) {
            bsGlPost.setReversalDate(postDate);
        }
        // Currency, channel sequence number and reference are reset from the key. The key's own
        // post date is not applied here; the chosen post date parameter is used instead.
        bsGlPost.setCcy(systemSettlePostKey.getCcy());
        bsGlPost.setChannelSeqNo(systemSettlePostKey.getChannelSeqNo());
        bsGlPost.setReference(systemSettlePostKey.getReference());
        return bsGlPost;
    }

    /**
     * 分类轧差分录
     *
     * @param glSystemSettlePostList 轧差分录列表
     * @return 分组的轧差分录结果
     */
    private Map<SystemSettlePostKey, List<GlSystemSettlePost>> groupGlSystemSettlePost(List<GlSystemSettlePost> glSystemSettlePostList) {
        // A HashMap is used, so groups are visited in no set order and the netting posts in the
        // batch need not follow the input order.
        Map<SystemSettlePostKey, List<GlSystemSettlePost>> resultMap = new HashMap<>();
        if (BusiUtil.isNotNull(glSystemSettlePostList)) {
            for (GlSystemSettlePost glSystemSettlePost : glSystemSettlePostList) {
                SystemSettlePostKey systemSettlePostKey = getKey(glSystemSettlePost);
                // The first record for a key creates that key's list, so every list in the map
                // holds at least one record.
                if (!resultMap.containsKey(systemSettlePostKey)) {
                    resultMap.put(systemSettlePostKey, new ArrayList<>());
                }
                resultMap.get(systemSettlePostKey).add(glSystemSettlePost);
            }
        }
        return resultMap;
    }

    /**
     * Builds a new key for each record. Null fields are allowed and compare equal to other nulls
     * through Objects.equals.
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
     * Grouping key for settlement rows, whose equals and hashCode cover the same six fields.
     * Because the key is mutable, it must not be changed after it has been put into the map.
     */
    private static class SystemSettlePostKey {

        /**
         * 渠道流水号
         */
        private String channelSeqNo;

        /**
         * 源系统标识
         */
        private String systemId;

        /**
         * 过错方系统标识
         */
        private String blameSystemId;

        /**
         * 币种
         */
        private String ccy;

        /**
         * 入账流水号
         */
        private String reference;

        /**
         * 分录日期
         */
        private Date postDate;

        @Override
        public boolean equals(Object o) {
            // Two keys match only when they are of the same class and all six fields are equal,
            // with nulls treated as equal to nulls.
            if (this == o){
                return true;
            }
            if (o == null || getClass() != o.getClass()){
                return false;
            }
            SystemSettlePostKey that = (SystemSettlePostKey) o;
            return Objects.equals(channelSeqNo, that.channelSeqNo) && Objects.equals(systemId, that.systemId) && Objects.equals(blameSystemId, that.blameSystemId) && Objects.equals(ccy, that.ccy) && Objects.equals(reference, that.reference) && Objects.equals(postDate, that.postDate);
        }

        @Override
        public int hashCode() {
            // The hash is built from the same six fields as equals, so keys that are equal always
            // land in the same bucket.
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
