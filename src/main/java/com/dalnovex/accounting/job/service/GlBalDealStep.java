/*
 * Generates balancing suspense entries for a chunk of branches from GlPost rows through GlPostDao.
 * beforeSegment stores the full branch map in the step context, and writeChunk reads it back with
 * the GlSystem settings. writeChunk queries each branch by next run date through selectForBalance1
 * or selectForBalance2, depending on the settle mode, and converts each row with genInGlPost. All
 * generated entries pass through addGlPostIndex and are inserted in one insertAddBatch call after
 * the loop. genOutGlPost builds default-branch entries against the SuspContLiab/SuspContAsset
 * accounts with a period chosen from the post date, and genErrorLog maps rows to error-log
 * records.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlErrorLog;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.standardacct.inter.IGlStandardAcctService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("glBalDealStep")
public class GlBalDealStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    private static final Logger log = LoggerFactory.getLogger(GlBalDealStep.class);
    /**
     * Event and transaction type stamped on each generated entry.
     */
    private static final String EVENT_TYPE = "BALC";
    private static final String TRAN_TYPE = "BALC";
    /**
     * Prefix of the fallback reference used when a row has no reference.
     */
    private static final String GLZZPZ = "GLZZPZ";
    @Resource
    private GlStor glStor;


    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private IGlStandardAcctService iGlStandardAcctService;
    @Resource
    private BranchService branchService;


    @Override
    public void beforeSegment(StepContext batchContext) {
        //获取所有机构信息，用于转换机构与利润中心
        batchContext.setParam("glFmBranchMap", glStor.getAllFmBranchMap());
        // Empty condition map passed only to getSegmentCondMap; it is not read again here.
        Map<String, Object> map = new HashMap<>();
        this.getSegmentCondMap(batchContext, map);
    }


    /**
     * Requires the GlSystem under AcCommonEnum.SYSTEM's code and the branch map from beforeSegment
     * in the context; neither is null-checked.
     */
    public void writeChunk(StepContext batchContext, List<GlFmBranch> glBranchList) {
        // 获取传递的资源参数
        GlSystem glSystem = (GlSystem) batchContext.getParam(AcCommonEnum.SYSTEM.getCode());
        boolean isZeroSettle = false;
        // Mode 0 applies only for the exact value "0"; anything else uses the per-branch mode 1.
        if (BusiUtil.isEquals(glSystem.getMutiSettleMode(), "0")) {
            isZeroSettle = true;
        }
        // Collects entries from every branch in the chunk so they can be inserted in one call; an
        // exception in any branch prevents the insert for the whole chunk.
        List<GlPost> hangPostList  =new ArrayList<>();
        for (GlFmBranch glBranchPo : glBranchList) {
            Map<String, GlFmBranch> fmBranchMap = (Map<String, GlFmBranch>) batchContext.getParam("glFmBranchMap");

            Map<String, Object> map = new HashMap<>();
            map.put("nextRunDate", glSystem.getNextRunDate());//当前的下一次登记日期
            map.put("branch", glBranchPo.getBranch());
            // 模式0
            List<GlPost> glPostList1 = new ArrayList<>();
            // One of the two lists stays empty per branch, so each branch contributes rows from
            // exactly one query.
            List<GlPost> glPostList2 = new ArrayList<>();
            if (isZeroSettle) {
                glPostList1 = glPostDao.selectForBalance1(map);
            } else {
                glPostList2 = glPostDao.selectForBalance2(map);
            }
            //组织内部科目余额对冲
            hangPostList.addAll(genInGlPost(glPostList1, isZeroSettle, glSystem, fmBranchMap));
            //组织间内部科目余额对冲
            hangPostList.addAll(genInGlPost(glPostList2, isZeroSettle, glSystem, fmBranchMap));
        }
        if (BusiUtil.isNotNull(hangPostList)) {
            // The list returned by addGlPostIndex is what gets inserted.
            glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(hangPostList));
        }
    }


    private List<GlErrorLog> genErrorLog(List<GlPost> glPosts) {

        // One record per post in input order, with the narrative built from the fixed prefix plus
        // the post's reference.
        List<GlErrorLog> glErrorLogs = new ArrayList<>();
        glPosts.forEach(post -> {
            GlErrorLog glErrorLog = new GlErrorLog();
            glErrorLog.setReference(post.getReference());
            glErrorLog.setBranch(post.getBranch());
            glErrorLog.setCcy(post.getCcy());
            glErrorLog.setSourceModule(post.getSourceModule());
            glErrorLog.setSourceType(post.getSourceType());
            glErrorLog.setTranDate(post.getPostDate());
            glErrorLog.setEffectDate(post.getValueDate());
            glErrorLog.setNarrative("总账自动平账 FOR " + post.getReference());
            glErrorLogs.add(glErrorLog);
        });
        return glErrorLogs;
    }

    /**
     * 获取进账分录
     */
    private List<GlPost> genInGlPost(List<GlPost> glPosts, boolean isZeroSettle, GlSystem glSystem, Map<String, GlFmBranch> fmBranchMap) {
        // Null input returns an empty list; otherwise there is exactly one entry per row, in
        // order. This builder sets no trade number or balance-deal flag on the new entries.
        List<GlPost> hangPostList = new ArrayList<>();
        //传入glPosts为null，直接返回空的hangPostList
        if (BusiUtil.isNull(glPosts)) {
            return hangPostList;
        }
        String suspLiabAcct = glSystem.getSuspLiabAcct(); //内部账
        String suspAssetAcct = glSystem.getSuspAssetAcct();
        for (GlPost post : glPosts) {
            GlPost glPostNew = new GlPost();
            glPostNew.setEventType(EVENT_TYPE);
            glPostNew.setTranType(TRAN_TYPE);
            glPostNew.setCcy(post.getCcy());
            glPostNew.setSourceModule("GL");
            glPostNew.setSourceType("EOD_JOB");
            glPostNew.setPostDate(post.getPostDate());
            glPostNew.setValueDate(post.getValueDate());
            // A missing reference becomes GLZZPZ + branch + currency + converted post date, so
            // rows of the same branch, currency and day share one fallback reference.
            if (BusiUtil.isNotNull(post.getReference())) {
                glPostNew.setReference(post.getReference());
            } else {
                glPostNew.setReference(GLZZPZ + post.getBranch() + post.getCcy() + BusiUtil.convertDate2Str(post.getPostDate()));
            }
            // A null channel sequence appears as the text "null" in the narrative.
            glPostNew.setNarrative("总账自动平账 FOR " + post.getBranch() + " " + post.getChannelSeqNo());
            glPostNew.setReversal("N");
            glPostNew.setStatus("O");
            glPostNew.setPeriodNo(glSystem.getPeriodNo());
            glPostNew.setSystemId(post.getSystemId());
            glPostNew.setGroupClient("BOS001");

            GlFmBranch fmBranch;
            // Mode 0 posts to the system default branch and mode 1 to the row's branch. The chosen
            // key must exist in fmBranchMap, because the result is used without a null check.
            if (isZeroSettle) {
                //模式0
                fmBranch = fmBranchMap.get(glSystem.getDefaultBranch());
            } else {
                //模式1
                fmBranch = fmBranchMap.get(post.getBranch());
            }
            glPostNew.setBranch(fmBranch.getBranch());
            glPostNew.setProfitCenter(fmBranch.getProfitCenter());
            glPostNew.setCompany(fmBranch.getCompany());
            glPostNew.setClientNo(branchService.getInternalClient(fmBranch.getBranch()));

            // Example: 200.00 yields C 200.00 on the liability suspense account, and -35.50 yields
            // D 35.50 on the asset suspense account. A zero amount falls to the else branch and
            // yields D 0 on the asset account.
            if (post.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                //|借方-贷方|>0时，内部账科目的CR进账，CR+amount = 内部挂账科目的借方
                TwoTuple<String, String> subjectCodAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(suspLiabAcct);//根据DC查找内部账序列号
                glPostNew.setGlCode(subjectCodAndSeqNo.first);
                glPostNew.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? "1" : subjectCodAndSeqNo.second);//未取到序号时默认为1
                glPostNew.setCrDrInd("C");
            } else {
                //|借方-贷方|<0时，DC变D，即内部账科目在本分录中为DR-amount，相当于减借方，金额变大了正好可以让内部挂账为贷方
                TwoTuple<String, String> subjectCodAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(suspAssetAcct);//根据DC查找内部账序列号
                glPostNew.setGlCode(subjectCodAndSeqNo.first);//查到的科目，SEQNO_IND+GL
                glPostNew.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? "1" : subjectCodAndSeqNo.second);//未取到序号时默认为1
                glPostNew.setCrDrInd("D");
            }

            // The amount is stored without sign; CrDrInd carries the direction.
            glPostNew.setAmount(BusiUtil.abs(post.getAmount()));
            glPostNew.setUnReal("N");
            glPostNew.setUnionRef(post.getChannelSeqNo()); //与渠道流水号保持一致
            glPostNew.setChannelSeqNo(post.getChannelSeqNo());
            hangPostList.add(glPostNew);

        }
        return hangPostList;
    }

    /**
     * Builds one entry per row, always booked to the system default branch. Positive amounts
     * credit SuspContLiab, and zero or negative amounts debit SuspContAsset. The list must not be
     * null, since it is iterated directly.
     */
    private List<GlPost> genOutGlPost(List<GlPost> glPosts, GlSystem glSystem, Map<String, GlFmBranch> fmBranchMap) {
        List<GlPost> hangPostList = new ArrayList<>();
        String suspContLiab = glSystem.getSuspContLiab();
        String suspContAsset = glSystem.getSuspContAsset();
        for (GlPost post : glPosts) {
            GlPost glPostNew = new GlPost();
            glPostNew.setEventType(EVENT_TYPE);
            glPostNew.setTranType(TRAN_TYPE);
            glPostNew.setCcy(post.getCcy());
            glPostNew.setSourceModule("GL");
            glPostNew.setSourceType("EOD_JOB");
            glPostNew.setPostDate(post.getPostDate());
            glPostNew.setValueDate(post.getValueDate());
            // The default branch must exist in fmBranchMap; it is looked up once per row and
            // supplies branch, profit center, company and internal client.
            GlFmBranch fmBranch = fmBranchMap.get(glSystem.getDefaultBranch());
            glPostNew.setBranch(fmBranch.getBranch());
            if (BusiUtil.isNotNull(post.getReference())) {
                glPostNew.setReference(post.getReference());
            } else {
                glPostNew.setReference(GLZZPZ + post.getBranch() + post.getCcy() + BusiUtil.convertDate2Str(post.getPostDate()));
            }
            glPostNew.setNarrative("总账自动平账 FOR " + " " + post.getReference());
            glPostNew.setReversal("N");
            glPostNew.setStatus("O");
            // Entries whose post date equals the run date take the current system period. Others
            // take "M" plus DateUtils.getMonth of the post date, so a post date one day before the
            // run date gets a month-based period.
            if (DateUtils.diffDays(post.getPostDate(), glSystem.getRunDate()) == 0) {
                glPostNew.setPeriodNo(glSystem.getPeriodNo());
            } else {
                glPostNew.setPeriodNo("M" + DateUtils.getMonth(post.getPostDate()));
            }
            glPostNew.setSystemId(post.getSystemId());
            glPostNew.setGroupClient("BOS001");
            glPostNew.setProfitCenter(fmBranch.getProfitCenter());
            glPostNew.setCompany(fmBranch.getCompany());
            glPostNew.setClientNo(branchService.getInternalClient(fmBranch.getBranch()));
            // A positive amount gives a credit to SuspContLiab; zero or negative gives a debit to
            // SuspContAsset, with the sign removed by BusiUtil.abs below.
            if (post.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                //本分录CR=amount，科目在本凭证方向为借方amount
                TwoTuple<String, String> subjectCodAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(suspContLiab);
                glPostNew.setGlCode(subjectCodAndSeqNo.first);
                glPostNew.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? "1" : subjectCodAndSeqNo.second);
                glPostNew.setCrDrInd("C");
            } else {
                TwoTuple<String, String> subjectCodAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(suspContAsset);
                glPostNew.setGlCode(subjectCodAndSeqNo.first);
                glPostNew.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? "1" : subjectCodAndSeqNo.second);
                glPostNew.setCrDrInd("D");
            }
            glPostNew.setAmount(BusiUtil.abs(post.getAmount()));
            glPostNew.setUnReal("N");
            hangPostList.add(glPostNew);
        }
        return hangPostList;
    }
}
