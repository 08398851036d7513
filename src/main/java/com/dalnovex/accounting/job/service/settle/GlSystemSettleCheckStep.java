/*
 * Reconciles ledger posts exchanged between systems, one chunk of GlSystemSettlePost rows at a
 * time, and records each failed check as a GlSystemSettleCheckDetail row. beforeSegment first
 * passes the segment's channelSeqNo range and a run date to the detail DAO's deleteBeforeSegment.
 * writeChunk then groups the chunk by channelSeqNo and runs three checks in order: each system
 * pair must have its reverse pair, both sides must share a post date, and their signed net amounts
 * must be equal. The first failing check decides the result for a group, and groups that pass all
 * three share one status update. The three gen methods build the detail rows, and selectBaseInfo
 * supplies the per-side figures they copy.
 */
package com.dalnovex.accounting.job.service.settle;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlSystemSettleCheckDetail;
import com.dalnovex.accounting.dbmodel.GlSystemSettlePost;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemSettleCheckDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemSettlePostDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.spring.batch.helper.JobParameterHelper;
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
 * 跨系统对账步骤
 */
@Service("glSystemSettleCheckStep")
public class GlSystemSettleCheckStep extends BaseSegmentStep<GlSystemSettlePost,GlSystemSettlePost> {

    private static final Logger log = LoggerFactory.getLogger(GlSystemSettleCheckStep.class);

    /**
     * Runs the status update for passed sequence numbers.
     */
    @Resource
    private GlSystemSettlePostDao glSystemSettlePostDao;
    /**
     * Handles both the pre-segment deletion and the batch insert of detail rows.
     */
    @Resource
    private GlSystemSettleCheckDetailDao glSystemSettleCheckDetailDao;
    /**
     * Source of the system row whose next run date drives every check date.
     */
    @Resource
    private GlSystemDao glSystemDao;

    /**
     * 获取每个子批作业范围
     * @param stepContext
     * @return
     */
    @Override
    public List<Segment> getSubSegmentList(StepContext stepContext) {

        // The whole step segment is returned as the only sub-segment, so no further split happens
        // here; a context without a segment yields an empty list.
        Segment segment = stepContext.getSegment();
        if(Objects.isNull(segment)){
            return new ArrayList<>();
        }

        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        return segments;
    }

    /**
     * 批前删除错账日报表
     * @param batchContext
     */
    @Override
    public void beforeSegment(StepContext batchContext) {
        log.info("glSystemSettlePostStept.......preBatchStep");

        //记录开始时间
        batchContext.setParam("StartDate", System.currentTimeMillis());

        //获取jobId
        log.info("glSystemSettlePostStept.......JobId=" + JobParameterHelper.get("jobId"));
        // Segment bounds become strings for the channelSeqNo range of the deletion; they are read
        // without a null check, so a segment must be present when this runs.
        String channelSeqNoStart = String.valueOf(batchContext.getSegment().getSegmentStart());
        String channelSeqNoEnd = String.valueOf(batchContext.getSegment().getSegmentEnd());
        //获取会计日
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        // The run date is what DateUtil.getLastDay derives from the system's next run date, the
        // same derivation the gen methods use for checkDate.
        Date nextRunDate = glSystem.getNextRunDate();
        Date runDate = DateUtil.getLastDay(nextRunDate);
        //删除上个会计日的数据
        Map<String, Object> map = new HashMap<>();
        map.put("channelSeqNoStart", channelSeqNoStart);
        map.put("channelSeqNoEnd", channelSeqNoEnd);
        map.put("runDate", runDate);
        glSystemSettleCheckDetailDao.deleteBeforeSegment(map);
    }

    /**
     * Receives one chunk of posts and reads the system row once for all details built from it. It
     * writes every detail with one batch insert and every passed sequence number with one update
     * at the end, so nothing is persisted until the whole chunk has been checked. A null or empty
     * chunk returns before any query.
     */
    public void writeChunk(StepContext batchContext, List<GlSystemSettlePost> glSystemSettlePosts) {
        //如果为空,直接返回
        if (BusiUtil.isNull(glSystemSettlePosts)) {
            return;
        }
        //获取会计日和系统id
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        //错账插入表
        List<GlSystemSettleCheckDetail> glSystemSettleCheckDetailList = new ArrayList<>();
        //对账success入库channelSeqNo
        List<String> checkPassSeqNo = new ArrayList<>();

        //对账流水为键值对分组
        Map<String, List<GlSystemSettlePost>> dealDataMap = glSystemSettlePosts.stream().collect(Collectors.groupingBy(GlSystemSettlePost::getChannelSeqNo));
        // Each entry is one channelSeqNo; noComplete and systemList are rebuilt per entry, so one
        // sequence number's result never affects another.
        for (Map.Entry<String, List<GlSystemSettlePost>> datelEntry : dealDataMap.entrySet()) {
            List<GlSystemSettleCheckDetail> noComplete = new ArrayList<>();
            String channelSeqNo = datelEntry.getKey();
            List<GlSystemSettlePost> glSystemSettlePostList = datelEntry.getValue();
            List<String> systemList = new ArrayList<>();
            //查询各个channelSeqNo下面的各个系统是否记录齐全
            glSystemSettlePostList.forEach(item -> {
                // The pair key is a plain concatenation of systemId and blameSystemId: a post from
                // A blaming B gives "AB". Duplicate keys are kept once.
                String sysStr = item.getSystemId() + item.getBlameSystemId();
                if (!systemList.contains(sysStr)) {
                    systemList.add(sysStr);
                }
            });
            //获取双方系统
            for (GlSystemSettlePost item : glSystemSettlePostList) {
                // The reversed key must be present for a post to count as matched. A lone "AB"
                // post lacks "BA" and yields a result "1" detail, while posts "AB" and "BA" find
                // each other. A post whose two ids are equal matches itself.
                String systemConvert = item.getBlameSystemId() + item.getSystemId();
                if (!systemList.contains(systemConvert)) {
                    //对账入库：缺少对方流水
                    GlSystemSettleCheckDetail glSystemSettleCheckDetail = genSettleCheckSystemSingle(item, glSystem);
                    noComplete.add(glSystemSettleCheckDetail);
                }
            }
            // Any unmatched post ends the check for this sequence number: one detail per unmatched
            // post is kept, and the date and amount checks are skipped.
            if (BusiUtil.isNotNull(noComplete)) {
                glSystemSettleCheckDetailList.addAll(noComplete);
                continue;
            }
            // The first post decides which side counts as the other: every post whose systemId
            // equals this post's blameSystemId goes to the other side in selectBaseInfo.
            GlSystemSettlePost basePost = glSystemSettlePostList.get(0);
            //对账流水以basePost为基准，查找双方发生日期，发生金额借贷方向
            Map<String, Object> baseInfo = selectBaseInfo(glSystemSettlePostList,basePost.getBlameSystemId());
            Date othRunDate = (Date) baseInfo.get("othRunDate");
            Date runDate = (Date) baseInfo.get("runDate");
            // Dates are compared before amounts, so a group that differs in both gets only the
            // result "3" detail. compareTo needs both dates set, which takes posts on both sides
            // of the split.
            if (othRunDate.compareTo(runDate) != 0) {
                //系统间会计日期不一致
                GlSystemSettleCheckDetail glSystemSettleCheckDetail = genSettleCheckDateDiff(basePost, glSystem,baseInfo);
                glSystemSettleCheckDetailList.add(glSystemSettleCheckDetail);
                continue;
            }
            BigDecimal amount = (BigDecimal) baseInfo.get("amount");
            BigDecimal othAmount = (BigDecimal) baseInfo.get("othAmount");
            // Signed nets are compared, not absolute values. Own D 100 against other D 100 gives
            // 100 and 100 and passes, while own D 100 against other C 100 gives 100 and -100 and
            // records a result "2" detail.
            if (amount.compareTo(othAmount) != 0) {
                //系统间金额不一致
                GlSystemSettleCheckDetail glSystemSettleCheckDetail = genSettleCheckSystemMiss(basePost, glSystem,baseInfo);
                glSystemSettleCheckDetailList.add(glSystemSettleCheckDetail);
                continue;
            }
            //对账通过
            checkPassSeqNo.add(channelSeqNo);
        }

        //错账入库
        if (BusiUtil.isNotNull(glSystemSettleCheckDetailList)) {
            // Only failed groups add rows here; a passed group adds no detail.
            glSystemSettleCheckDetailDao.insertAddBatch(glSystemSettleCheckDetailList);
        }
        if (BusiUtil.isNotNull(checkPassSeqNo)) {
            //修改对账状态为success
            Map<String, Object> updateParam = new HashMap<>();
            updateParam.put("channelSeqNoList", checkPassSeqNo);
            // The named mapper statement receives every passed sequence number of the chunk in
            // channelSeqNoList. Sequence numbers that got a detail row are left out.
            glSystemSettlePostDao.update("updateMistakeStatusY", updateParam);
        }
    }

    /**
     * 判断是否存在与CBS往来的流水
     */
    public Boolean checkSystemId(Map.Entry<String, List<GlSystemSettlePost>> datelEntry) {
        // Returns true only when the entry has at least two posts and some post has exactly one of
        // systemId and blameSystemId equal to the hard-coded id below. A post with that id on both
        // sides, or a single-post entry, gives false.
        boolean flag = false;
        if (datelEntry.getValue().size() > 1) {
            for (GlSystemSettlePost glSystemSettlePost : datelEntry.getValue()) {
                //systemId为CBS
                if (glSystemSettlePost.getSystemId().equals("CBS") && !glSystemSettlePost.getBlameSystemId().equals("CBS")) {
                    flag = true;
                }
                //blameSystemId为CBS
                if (!glSystemSettlePost.getSystemId().equals("CBS") && glSystemSettlePost.getBlameSystemId().equals("CBS")) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * 双方借贷金额是否轧平
     */
    public void checkAmount(Map.Entry<String, List<GlSystemSettlePost>> datelEntry
            , BigDecimal camountSum, BigDecimal damountSum, GlSystem glSystem
            , List<GlSystemSettleCheckDetail> glSystemSettleCheckDetailList, Map map) {
        // Adds each C amount to camountSum and each D amount to damountSum, starting from the
        // passed sums; other indicators are ignored. The reassignments stay local, so the caller's
        // values do not change, and camount and damount hold only the last amount seen.
        BigDecimal camount = BigDecimal.ZERO;
        BigDecimal damount = BigDecimal.ZERO;
        for (GlSystemSettlePost glSystemSettlePost : datelEntry.getValue()) {
            if (glSystemSettlePost.getCrDrInd().equals("C")) {
                camount = glSystemSettlePost.getAmount();
                camountSum = camountSum.add(camount);
            }
            if (glSystemSettlePost.getCrDrInd().equals("D")) {
                damount = glSystemSettlePost.getAmount();
                damountSum = damountSum.add(damount);
            }
        }
        // On imbalance the entry's first post is overwritten in place with the heavier side and
        // the difference: C 30 and D 50 from zero sums give D, 20. The result "2" detail built
        // from it still takes amounts, dates and indicators from map. Equal sums add nothing.
        if (camountSum.compareTo(damountSum) < 0) {
            //系统间金额不一致
            GlSystemSettlePost glSystemSettlePost = datelEntry.getValue().get(0);
            glSystemSettlePost.setCrDrInd("D");
            glSystemSettlePost.setAmount(damountSum.subtract(camountSum));
            GlSystemSettleCheckDetail glSystemSettleCheckDetail = genSettleCheckSystemMiss(glSystemSettlePost, glSystem, map);
            glSystemSettleCheckDetailList.add(glSystemSettleCheckDetail);
        }
        if (camountSum.compareTo(damountSum) > 0) {
            //系统间金额不一致
            GlSystemSettlePost glSystemSettlePost = datelEntry.getValue().get(0);
            glSystemSettlePost.setCrDrInd("C");
            glSystemSettlePost.setAmount(camountSum.subtract(damountSum));
            GlSystemSettleCheckDetail glSystemSettleCheckDetail = genSettleCheckSystemMiss(glSystemSettlePost, glSystem, map);
            glSystemSettleCheckDetailList.add(glSystemSettleCheckDetail);
        }
        //双方借贷金额一致，平账
    }

    /**
     * 系统间会计日期不一致
     *
     * @param glSystemSettlePost
     * @param glSystem
     * @return
     */
    private GlSystemSettleCheckDetail genSettleCheckDateDiff(GlSystemSettlePost glSystemSettlePost, GlSystem glSystem, Map map) {
        // checkDate is the system-derived date, while runDate and othRunDate are the two sides'
        // post dates from map. map must carry the keys selectBaseInfo writes, or the copied fields
        // stay null.
        Date nextRunDate = glSystem.getNextRunDate();
        Date runDate = DateUtil.getLastDay(nextRunDate);
        GlSystemSettleCheckDetail glSystemSettleCheckDetail = new GlSystemSettleCheckDetail();
        //生成对账流水号
        glSystemSettleCheckDetail.setGlIndexId(GlSequences.getGlSystemSettleCheckDetailSeq());
        glSystemSettleCheckDetail.setSystemId(glSystemSettlePost.getSystemId());
        glSystemSettleCheckDetail.setBlameSystemId(glSystemSettlePost.getBlameSystemId());
        glSystemSettleCheckDetail.setRunDate((Date) map.get("runDate"));
        glSystemSettleCheckDetail.setOthRunDate((Date) map.get("othRunDate"));
        glSystemSettleCheckDetail.setAmount((BigDecimal) map.get("amount"));
        glSystemSettleCheckDetail.setOthAmount((BigDecimal) map.get("othAmount"));
        glSystemSettleCheckDetail.setCrDrInd( (String) map.get("crDrInd"));
        glSystemSettleCheckDetail.setOthCrDrInd( (String) map.get("othCrDrInd"));
        glSystemSettleCheckDetail.setCheckDate(runDate);
        glSystemSettleCheckDetail.setBranch(glSystemSettlePost.getBranch());
        glSystemSettleCheckDetail.setCcy(glSystemSettlePost.getCcy());
        glSystemSettleCheckDetail.setChannelSeqNo(glSystemSettlePost.getChannelSeqNo());
        glSystemSettleCheckDetail.setCheckResultDesc("\u4f1a\u8ba1\u65e5\u671f\u4e0d\u4e00\u81f4");
        glSystemSettleCheckDetail.setCheckResult("3");
        glSystemSettleCheckDetail.setReference(glSystemSettlePost.getReference());
        // The timestamp is formatted as text with microsecond digits when each detail is built, so
        // details of one chunk can differ.
        glSystemSettleCheckDetail.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        glSystemSettleCheckDetail.setGlCode(glSystemSettlePost.getGlCode());
        return glSystemSettleCheckDetail;
    }

    /**
     * 系统间金额不一致
     *
     * @param glSystemSettlePost
     * @param glSystem
     * @return
     */
    private GlSystemSettleCheckDetail genSettleCheckSystemMiss(GlSystemSettlePost glSystemSettlePost, GlSystem glSystem, Map map) {
        // Same layout as the date-difference record, with result code "2". Both sides' amounts,
        // indicators and dates come from map; the post supplies only ids, branch, ccy, reference,
        // glCode and channelSeqNo.
        Date nextRunDate = glSystem.getNextRunDate();
        Date runDate = DateUtil.getLastDay(nextRunDate);
        GlSystemSettleCheckDetail glSystemSettleCheckDetail = new GlSystemSettleCheckDetail();
        //生成对账流水号
        glSystemSettleCheckDetail.setGlIndexId(GlSequences.getGlSystemSettleCheckDetailSeq());
        glSystemSettleCheckDetail.setSystemId(glSystemSettlePost.getSystemId());
        glSystemSettleCheckDetail.setBlameSystemId(glSystemSettlePost.getBlameSystemId());
        glSystemSettleCheckDetail.setRunDate((Date) map.get("runDate"));
        glSystemSettleCheckDetail.setOthRunDate((Date) map.get("othRunDate"));
        glSystemSettleCheckDetail.setAmount((BigDecimal) map.get("amount"));
        glSystemSettleCheckDetail.setOthAmount((BigDecimal) map.get("othAmount"));
        glSystemSettleCheckDetail.setCrDrInd( (String) map.get("crDrInd"));
        glSystemSettleCheckDetail.setOthCrDrInd( (String) map.get("othCrDrInd"));
        glSystemSettleCheckDetail.setBranch(glSystemSettlePost.getBranch());
        glSystemSettleCheckDetail.setCheckDate(runDate);
        glSystemSettleCheckDetail.setChannelSeqNo(glSystemSettlePost.getChannelSeqNo());
        glSystemSettleCheckDetail.setCheckResultDesc("\u91d1\u989d\u4e0d\u4e00\u81f4");
        glSystemSettleCheckDetail.setCheckResult("2");
        glSystemSettleCheckDetail.setReference(glSystemSettlePost.getReference());
        glSystemSettleCheckDetail.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        glSystemSettleCheckDetail.setGlCode(glSystemSettlePost.getGlCode());
        glSystemSettleCheckDetail.setCcy(glSystemSettlePost.getCcy());
        return glSystemSettleCheckDetail;
    }

    /**
     * 对手系统流水缺失
     *
     * @param glSystemSettlePost
     * @param glSystem
     * @return
     */
    private GlSystemSettleCheckDetail genSettleCheckSystemSingle(GlSystemSettlePost glSystemSettlePost, GlSystem glSystem) {
        // Built from one unmatched post alone: its own post date, amount and indicator fill the
        // own-side fields. othRunDate, othAmount and othCrDrInd are never set.
        Date nextRunDate = glSystem.getNextRunDate();
        Date runDate = DateUtil.getLastDay(nextRunDate);
        GlSystemSettleCheckDetail glSystemSettleCheckDetail = new GlSystemSettleCheckDetail();
        //生成对账流水号
        glSystemSettleCheckDetail.setGlIndexId(GlSequences.getGlSystemSettleCheckDetailSeq());
        glSystemSettleCheckDetail.setSystemId(glSystemSettlePost.getSystemId());
        glSystemSettleCheckDetail.setBlameSystemId(glSystemSettlePost.getBlameSystemId());
        glSystemSettleCheckDetail.setBranch(glSystemSettlePost.getBranch());
        glSystemSettleCheckDetail.setCheckDate(runDate);
        glSystemSettleCheckDetail.setRunDate(glSystemSettlePost.getPostDate());
        glSystemSettleCheckDetail.setAmount(glSystemSettlePost.getAmount());
        glSystemSettleCheckDetail.setCrDrInd(glSystemSettlePost.getCrDrInd());
        glSystemSettleCheckDetail.setChannelSeqNo(glSystemSettlePost.getChannelSeqNo());
        glSystemSettleCheckDetail.setCheckResultDesc("\u5bf9\u624b\u7cfb\u7edf\u6d41\u6c34\u7f3a\u5931");
        glSystemSettleCheckDetail.setCheckResult("1");
        glSystemSettleCheckDetail.setReference(glSystemSettlePost.getReference());
        glSystemSettleCheckDetail.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        glSystemSettleCheckDetail.setGlCode(glSystemSettlePost.getGlCode());
        glSystemSettleCheckDetail.setCcy(glSystemSettlePost.getCcy());
        return glSystemSettleCheckDetail;
    }

    /**
     * 获取对账基础信息
     * @param glSystemSettlePostList
     * @param blameSystemId
     * @return
     */
    public Map<String, Object> selectBaseInfo(List<GlSystemSettlePost> glSystemSettlePostList, String blameSystemId){
        // Splits the group by comparing each post's systemId with blameSystemId: matches form the
        // other side, the rest the own side. Each side nets D as plus and C as minus, so D 80 with
        // C 30 gives 50.
        Map<String, Object> map = new HashMap<>();
        Date othRunDate = null;
        Date runDate = null;
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal othAmount = BigDecimal.ZERO;
        for (GlSystemSettlePost glSystemSettlePost : glSystemSettlePostList) {
            if (glSystemSettlePost.getSystemId().equals(blameSystemId)) {
                if (glSystemSettlePost.getCrDrInd().equals("C")) {
                    othAmount = othAmount.subtract(glSystemSettlePost.getAmount());
                }
                if (glSystemSettlePost.getCrDrInd().equals("D")) {
                    othAmount = othAmount.add(glSystemSettlePost.getAmount());
                }
                // Each side keeps the post date of its last post in list order; a side with no
                // posts keeps a null date and a zero amount.
                othRunDate = glSystemSettlePost.getPostDate();
            }else{
                if (glSystemSettlePost.getCrDrInd().equals("C")) {
                    amount = amount.subtract(glSystemSettlePost.getAmount());
                }
                if (glSystemSettlePost.getCrDrInd().equals("D")) {
                    amount = amount.add(glSystemSettlePost.getAmount());
                }
                runDate = glSystemSettlePost.getPostDate();
            }
        }
        // A positive net is labelled D, and zero or negative is labelled C, so a net of 0 reports
        // C. The signed amounts are stored unchanged.
        String crDrInd = amount.compareTo(BigDecimal.ZERO) > 0 ? "D" : "C";
        String othCrDrInd = othAmount.compareTo(BigDecimal.ZERO) > 0 ? "D" : "C";
        map.put("othRunDate",othRunDate);
        map.put("othAmount",othAmount);
        map.put("othCrDrInd", othCrDrInd);
        map.put("runDate",runDate);
        map.put("amount",amount);
        map.put("crDrInd", crDrInd);
        return map;
    }

}
