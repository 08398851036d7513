/*
 * Generates balancing suspense entries for a chunk of branches in a segmented batch step.
 * beforeSegment puts the full branch map into the step context under "glFmBranchMap", and
 * writeChunk reads it back together with the GlSystem settings. For each branch, writeChunk
 * selects rows through BsGlPostDao by next run date and branch, choosing selectForBalance1 or
 * selectForBalance2 by the settle mode. genInBatchGlPost then turns each selected row into one new
 * suspense entry. All entries of the chunk are gathered in one list and written by a single
 * insertAddBatch call after the loop. genErrorLog builds error-log records from the same row type,
 * and genOutBatchGlPost builds entries against the SuspContLiab/SuspContAsset accounts.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlErrorLog;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dbshard.GlDbShardHelper;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.standardacct.inter.IGlStandardAcctService;
import com.dalnovex.accounting.util.BusiUtil;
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

@Service("glBalDealBatchStep")
public class GlBalDealBatchStep extends BaseSegmentStep<GlFmBranch, GlFmBranch> {

    private static final Logger log = LoggerFactory.getLogger(GlBalDealBatchStep.class);
    /**
     * Event type and transaction type stamped on every entry built by both generator methods.
     */
    private static final String EVENT_TYPE = "BALC";
    private static final String TRAN_TYPE = "BALC";
    /**
     * Prefix of the fallback reference built when a source row has no reference; the branch,
     * currency and converted post date are appended to it.
     */
    private static final String GLZZPZ = "GLZZPZ";
    @Resource
    private GlStor glStor;


    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private IGlStandardAcctService iGlStandardAcctService;
    @Resource
    private BranchService branchService;


    /**
     * 切片处理前的回调
     *
     * @param batchContext 排程步骤上下文
     */
    @Override
    public void beforeSegment(StepContext batchContext) {
        //获取所有机构信息，用于转换机构与利润中心
        batchContext.setParam("glFmBranchMap", glStor.getAllFmBranchMap());
        // The condition map starts empty and is only handed to getSegmentCondMap; nothing here
        // reads it afterwards.
        Map<String, Object> map = new HashMap<>();
        //获取切片数据
        this.getSegmentCondMap(batchContext, map);
    }


    /**
     * Precondition: the step context must already hold the GlSystem under AcCommonEnum.SYSTEM's
     * code and the branch map stored by beforeSegment, because both are used without null checks.
     */
    public void writeChunk(StepContext batchContext, List<GlFmBranch> glFmBranchList) {
        // 获取传递的资源参数产品调度定义的字段值
        GlSystem glSystem = (GlSystem) batchContext.getParam(AcCommonEnum.SYSTEM.getCode());
        boolean isZeroSettle = false;//参数为0时按指定机构获取数据，为1时按当前机构获取数据
        // Only the exact value "0" selects mode 0, where entries are booked to the default branch;
        // any other settle mode value leaves isZeroSettle false and uses the per-branch mode.
        if (BusiUtil.isEquals(glSystem.getMutiSettleMode(), "0")) {
            isZeroSettle = true;
        }
        // Accumulates generated entries across all branches of the chunk; if any query or lookup
        // throws, the loop stops and nothing from this chunk is inserted here.
        List<BsGlPost> hangPostList = new ArrayList<BsGlPost>();
        for (GlFmBranch glBranchPo : glFmBranchList) {
            Map<String, GlFmBranch> fmBranchMap = (Map<String, GlFmBranch>) batchContext.getParam("glFmBranchMap");
            // Query parameters for this branch are the system's next run date and the branch code,
            // read by both selectForBalance queries.
            Map<String, Object> map = new HashMap<>();
            map.put("nextRunDate", glSystem.getNextRunDate());//当前的下一次登记日期
            map.put("branch", glBranchPo.getBranch());
            // 模式0
            List<BsGlPost> bsGlPostList1 = new ArrayList<>();
            // Only one of the two lists is filled per branch, depending on the mode; the other
            // stays empty and adds no entries when passed to genInBatchGlPost.
            List<BsGlPost> bsGlPostList2 = new ArrayList<>();

            // Runs for each branch before its query, so every selectForBalance call follows the
            // routing set for the branch being processed.
            GlDbShardHelper.rewriteForNext(glBranchPo.getBranch()); //数据库切换
            if (isZeroSettle) {
                bsGlPostList1 = bsGlPostDao.selectForBalance1(map);
            } else {
                bsGlPostList2 = bsGlPostDao.selectForBalance2(map);
            }
            //组织内部科目余额对冲
            hangPostList.addAll(genInBatchGlPost(bsGlPostList1, isZeroSettle, glSystem, fmBranchMap));
            //组织间内部科目余额对冲
            hangPostList.addAll(genInBatchGlPost(bsGlPostList2, isZeroSettle, glSystem, fmBranchMap));

        }

        //查找的是出账表，生成分录为进账表，进行批量插入到进账表
        if (BusiUtil.isNotNull(hangPostList)) {
            // The list returned by addBatchGlPostIndex, not hangPostList itself, is what gets
            // inserted.
            bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(hangPostList));
        }
    }


    /**
     * 错误日志生成方法
     *
     * @param bsGlPosts 错误日志表数据
     * @return 错误日志集合
     */
    private List<GlErrorLog> genErrorLog(List<BsGlPost> bsGlPosts) {

        // One error-log record per post, in input order; the post date becomes the transaction
        // date and the value date becomes the effect date.
        List<GlErrorLog> glErrorLogs = new ArrayList<>();
        bsGlPosts.forEach(post -> {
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
     *
     * @param bsGlPosts    待平账分录
     * @param isZeroSettle 模式
     * @param glSystem     机构相关信息
     * @param fmBranchMap  机构信息
     * @return 处理后的分录
     */
    private List<BsGlPost> genInBatchGlPost(List<BsGlPost> bsGlPosts, boolean isZeroSettle, GlSystem glSystem, Map<String, GlFmBranch> fmBranchMap) {
        // Builds exactly one new entry per source row, keeping input order; null input yields an
        // empty list.
        List<BsGlPost> hangPostList = new ArrayList<>();
        //传入bsGlPosts为null，直接返回空的hangPostList
        if (BusiUtil.isNull(bsGlPosts)) {
            return hangPostList;
        }

        // Suspense account keys looked up per row: the liability one for positive amounts, the
        // asset one otherwise.
        String suspLiabAcct = glSystem.getSuspLiabAcct(); //内部账
        String suspAssetAcct = glSystem.getSuspAssetAcct();

        bsGlPosts.forEach(post -> {
            BsGlPost bsGlPostNew = new BsGlPost();
            bsGlPostNew.setEventType(EVENT_TYPE);
            bsGlPostNew.setTranType(TRAN_TYPE);
            bsGlPostNew.setCcy(post.getCcy());
            bsGlPostNew.setSourceModule("GL");
            bsGlPostNew.setSourceType("EOD_JOB");
            bsGlPostNew.setPostDate(post.getPostDate());
            bsGlPostNew.setValueDate(post.getValueDate());
            // A missing trade number is replaced by the fixed "ZDPZ"; otherwise the source's trade
            // number is carried over.
            if (BusiUtil.isNull(post.getTradeNo())) {
                bsGlPostNew.setTradeNo("ZDPZ");
            } else {
                bsGlPostNew.setTradeNo(post.getTradeNo());
            }

            // For example, a row with no reference, branch 0101 and currency CNY gets
            // "GLZZPZ0101CNY" followed by the converted date string. All such rows of one branch,
            // currency and day therefore share a reference.
            if (BusiUtil.isNotNull(post.getReference())) {
                bsGlPostNew.setReference(post.getReference());
            } else {
                //无参考号时按机构、币种、日期生成
                bsGlPostNew.setReference(GLZZPZ + post.getBranch() + post.getCcy() + BusiUtil.convertDate2Str(post.getPostDate()));
            }
            // If channelSeqNo is null, Java string concatenation writes the text "null" into the
            // narrative.
            bsGlPostNew.setNarrative("总账自动平账 FOR " + post.getBranch() + " " + post.getChannelSeqNo());
            // New entries start as non-reversal, with status "O" and balance-deal flag "N", and
            // they take the period from GlSystem rather than from the source row.
            bsGlPostNew.setReversal("N");
            bsGlPostNew.setStatus("O");
            bsGlPostNew.setBalanceDealFlag("N");
            bsGlPostNew.setPeriodNo(glSystem.getPeriodNo());
            bsGlPostNew.setSystemId(post.getSystemId());
            bsGlPostNew.setGroupClient("BOS001");

            GlFmBranch fmBranch;
            // Mode 0 books every generated entry to the system default branch, and mode 1 books it
            // to the source row's own branch. Either key must exist in fmBranchMap, because the
            // looked-up branch is dereferenced directly.
            if (isZeroSettle) {
                //模式0为flag中的默认机构
                fmBranch = fmBranchMap.get(glSystem.getDefaultBranch());
            } else {
                //模式参数为1时，通过出账或错误日志的的post.getBranch()获取数据来源的机构
                fmBranch = fmBranchMap.get(post.getBranch());
            }
            // Branch, profit center, company and internal client all come from the resolved branch
            // record, not from the source row.
            bsGlPostNew.setBranch(fmBranch.getBranch());
            bsGlPostNew.setProfitCenter(fmBranch.getProfitCenter());
            bsGlPostNew.setCompany(fmBranch.getCompany());
            bsGlPostNew.setClientNo(branchService.getInternalClient(fmBranch.getBranch()));

            // Sign decides side and account: 150.00 gives C 150.00 on the liability suspense
            // account, and -80.00 gives D 80.00 on the asset suspense account. Zero also takes the
            // else branch, giving D 0 on the asset account.
            if (post.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                //|借方-贷方|>0时，内部账科目的CR进账，本分录CR+amount = 内部挂账科目的借方
                TwoTuple<String, String> subjectCodAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(suspLiabAcct);//根据DC查找内部账序列号
                bsGlPostNew.setGlCode(subjectCodAndSeqNo.first);
                //接收|借方-贷方|>0，查出账表的CR变成进账表的CR
                bsGlPostNew.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? "1" : subjectCodAndSeqNo.second);//未取到序号时默认为1
                bsGlPostNew.setCrDrInd("C");
            } else {
                //|借方-贷方|<0时，DC变D，即内部账科目在本分录中为DR-amount，相当于减借方，金额变大了正好可以让内部挂账为贷方
                TwoTuple<String, String> subjectCodAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(suspAssetAcct);//根据DC查找内部账序列号
                bsGlPostNew.setGlCode(subjectCodAndSeqNo.first);//查到的科目，SEQNO_IND+GL
                bsGlPostNew.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? "1" : subjectCodAndSeqNo.second);//未取到序号时默认为1
                bsGlPostNew.setCrDrInd("D");
            }

            // The stored amount goes through BusiUtil.abs, so the direction is carried only by
            // CrDrInd.
            bsGlPostNew.setAmount(BusiUtil.abs(post.getAmount()));
            bsGlPostNew.setUnReal("N");
            // Union reference and channel sequence both copy the source's channel sequence number,
            // linking the suspense entry back to it.
            bsGlPostNew.setUnionRef(post.getChannelSeqNo()); //与渠道流水号保持一致
            bsGlPostNew.setChannelSeqNo(post.getChannelSeqNo());
            hangPostList.add(bsGlPostNew);

        });
        return hangPostList;
    }

    /**
     * 获取出账对冲账户
     *
     * @param bsGlPosts   as_gl_error_log错误日志表
     * @param glSystem    机构相关信息
     * @param fmBranchMap 机构信息
     * @return 处理后的分录
     */
    private List<BsGlPost> genOutBatchGlPost(List<BsGlPost> bsGlPosts, GlSystem glSystem, Map<String, GlFmBranch> fmBranchMap) {
        // Builds one entry per input row against SuspContLiab (positive amount, credit) or
        // SuspContAsset (zero or negative, debit). Each entry is booked to the row's own branch
        // and copies its reference unchanged. The list must not be null, since it is iterated
        // without a check, and no union reference or channel sequence is set.
        List<BsGlPost> hangPostList = new ArrayList<>();
        String suspContLiab = glSystem.getSuspContLiab();
        String suspContAsset = glSystem.getSuspContAsset();
        for (BsGlPost post : bsGlPosts) {
            BsGlPost bsGlPostNew = new BsGlPost();
            bsGlPostNew.setEventType(EVENT_TYPE);
            bsGlPostNew.setTranType(TRAN_TYPE);
            bsGlPostNew.setCcy(post.getCcy());
            bsGlPostNew.setSourceModule("GL");
            bsGlPostNew.setSourceType("EOD_JOB");
            bsGlPostNew.setPostDate(post.getPostDate());
            bsGlPostNew.setValueDate(post.getValueDate());
            bsGlPostNew.setReference(post.getReference());
            bsGlPostNew.setNarrative("总账自动平账 FOR " + post.getReference());
            bsGlPostNew.setReversal("N");
            bsGlPostNew.setStatus("O");
            bsGlPostNew.setBalanceDealFlag("N");
            bsGlPostNew.setPeriodNo(glSystem.getPeriodNo());
            bsGlPostNew.setSystemId(post.getSystemId());
            bsGlPostNew.setGroupClient("BOS001");
            if (BusiUtil.isNull(post.getTradeNo())) {
                bsGlPostNew.setTradeNo("ZDPZ");
            } else {
                bsGlPostNew.setTradeNo(post.getTradeNo());
            }
            // The row's branch must be present in fmBranchMap, because the result is dereferenced
            // on the next line.
            GlFmBranch fmBranch = fmBranchMap.get(post.getBranch());
            bsGlPostNew.setBranch(fmBranch.getBranch());
            bsGlPostNew.setProfitCenter(fmBranch.getProfitCenter());
            bsGlPostNew.setCompany(fmBranch.getCompany());
            bsGlPostNew.setClientNo(branchService.getInternalClient(fmBranch.getBranch()));
            if (post.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                //本分录CR=amount，科目在本凭证方向为借方amount
                TwoTuple<String, String> subjectCodAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(suspContLiab);
                bsGlPostNew.setGlCode(subjectCodAndSeqNo.first);
                bsGlPostNew.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? "1" : subjectCodAndSeqNo.second);
                bsGlPostNew.setCrDrInd("C");
            } else {
                TwoTuple<String, String> subjectCodAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(suspContAsset);
                bsGlPostNew.setGlCode(subjectCodAndSeqNo.first);
                bsGlPostNew.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? "1" : subjectCodAndSeqNo.second);
                bsGlPostNew.setCrDrInd("D");
            }
            bsGlPostNew.setAmount(BusiUtil.abs(post.getAmount()));
            bsGlPostNew.setUnReal("N");
            hangPostList.add(bsGlPostNew);
        }
        return hangPostList;
    }
}
