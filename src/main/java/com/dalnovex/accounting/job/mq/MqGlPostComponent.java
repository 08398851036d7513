/*
 * Receives accounting entries from a message queue, turns them into stored GL posts, and offers a
 * debit/credit balance check over posts. onMessage archives the raw source entries, converts each
 * one with a shared branch map, and skips any entry that already has a matching POST row. New
 * posts get indexes and go through VAT preprocessing, then are saved under the system run date.
 * Entries that fail conversion become error-log rows and error-history rows tagged with the batch
 * number. balanceCheck groups posts by currency, reference, branch and post date, and moves the
 * posts of every unbalanced group into error-history records.
 */
package com.dalnovex.accounting.job.mq;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.AcSystemCheckCommon;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.convert.BsGlPostSourceToGlErrorPostHistConvert;
import com.dalnovex.accounting.convert.BsGlPostToGlErrorPostHistConvert;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostSource;
import com.dalnovex.accounting.dbmodel.GlErrorLog;
import com.dalnovex.accounting.dbmodel.GlErrorPostHist;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSourceSystemDef;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.api.EntryService;
import com.dalnovex.accounting.engine.api.GetPostHistService;
import com.dalnovex.accounting.engine.api.ProdService;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorLogDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorPostHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSourceSystemDefDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.entity.VatDbEntity;
import com.dalnovex.comet.cache.util.RedisUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 动户接收账务MQ
 */
@Component
public class MqGlPostComponent implements GetPostHistService {
    private static final Logger log = LoggerFactory.getLogger(MqGlPostComponent.class);

    @Resource
    private RedisUtil redisUtil;
    @Resource
    private GlStor glStor;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;
    @Resource
    private GlErrorLogDao glErrorLogDao;
    @Resource
    private GlErrorPostHistDao glErrorPostHistDao;
    @Resource
    private GlSubjectDao glSubjectDao;
    @Resource
    private GlSourceSystemDefDao glSourceSystemDefDao;
    @Resource
    private AcSystemCheckCommon acSystemCheckCommon;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private IVatService iVatService;

    /**
     * GL subject types passed to glSubjectDao.getCodeByType; posts whose GL code has one of these
     * types are balanced apart from all other posts.
     */
    private final List<String> types = Arrays.asList("C", "M");
    @Resource
    private ProdService prodService;
    @Resource
    private EntryService entryService;

    /**
     * MQ接收会计分录：分录一律记为日间(INP)数据
     */
    @Override
    public boolean onMessage(List<BsGlPostSource> bsGlPostSources, String dataFlag, String batchNo) {
        // The dataFlag argument is not used: every entry gets the INP flag in the two-argument
        // overload, and only batchNo is passed on.
        return onMessage(bsGlPostSources, batchNo);
    }

    /**
     * 控制中间表金额，把POST 转换成入账录
     *
     * @param bsGlPostSources 请求流水 总分差
     */
    public boolean onMessage(List<BsGlPostSource> bsGlPostSources, String batchNo) {
        // Starts as true and becomes false only once at least one new post is saved, so "true"
        // means nothing was posted.
        boolean isError = true;
        if (BusiUtil.isNull(bsGlPostSources)) {
            return isError;
        }
        GlSystem glSystem = glStor.getGlSystem();
        List<BsGlPost> bsGlPostList = new ArrayList<>();
        List<GlErrorPostHist> glErrorPostHist = new ArrayList<>();
        //历史表保存
        entryService.saveSourceEntry(bsGlPostSources);

        // Loaded once and shared by every convertEntry call in the loop.
        Map<String, GlFmBranch> fmBranchMap = acMappingParamInitComponent.dealGlBranch();

        for (BsGlPostSource bsGlPostSource : bsGlPostSources) {
            try {
                BsGlPost bsGlPost = entryService.convertEntry(bsGlPostSource, fmBranchMap);

                // Probe object built from the converted entry's key fields; if any stored POST row
                // matches them, the entry is skipped with no error record, so a repeated entry is
                // not posted twice.
                BsGlPost bsGlPostPo = new BsGlPost();
                bsGlPostPo.setPostDate(bsGlPost.getPostDate());
                bsGlPostPo.setReference(bsGlPost.getReference());
                bsGlPostPo.setGlCode(bsGlPost.getGlCode());
                bsGlPostPo.setCrDrInd(bsGlPost.getCrDrInd());
                bsGlPostPo.setAmount(bsGlPost.getAmount());
                bsGlPostPo.setDataType("POST");
                //存在性校验
                List<BsGlPost> postExistList = bsGlPostDao.selectList(bsGlPostPo);
                if (BusiUtil.isNull(postExistList)) {
                    // Status O, flag INP, type POST and balance flag N are set only on new posts;
                    // the N flag is what the date-based balanceCheck selects on.
                    bsGlPost.setStatus("O");
                    bsGlPost.setDataFlag("INP");
                    bsGlPost.setDataType("POST");
                    bsGlPost.setBalanceDealFlag("N");
                    bsGlPost.setIndexId(GlSequences.getBsGlPostIndex());
                    bsGlPostList.add(bsGlPost);
                }
            } catch (Exception e) {
                // A failure affects only this entry: it is logged, an error-log row is inserted
                // right away, and an error-history row is kept for the batch save after the loop.
                log.error("mq流水接取异常_{},{}", e.getMessage(), e);
                GlErrorLog glErrorLogPo = genErrorLog(bsGlPostSource);
                //错误描述最长为100位，超过就截取
                if (BusiUtil.isNotNull(e.getMessage()) && e.getMessage().length() > 100) {
                    // For example, a 150-character message keeps characters 0 to 99; a null or
                    // short message is stored unchanged.
                    glErrorLogPo.setErrorDesc(e.getMessage().substring(0, 100));
                } else {
                    glErrorLogPo.setErrorDesc(e.getMessage());
                }
                glErrorLogPo.setGlIndexId(GlSequences.getGlErrorLogSeq());
                glErrorLogDao.insert(glErrorLogPo);

                // The error-history row is built from the raw source entry, because no converted
                // post exists when conversion failed.
                GlErrorPostHist glErrorPost = (GlErrorPostHist) BsGlPostSourceToGlErrorPostHistConvert.INSTANCE.to(bsGlPostSource);
                glErrorPost.setErrorDesc(glErrorLogPo.getErrorDesc());
                glErrorPost.setBatchNo(batchNo);

                glErrorPostHist.add(glErrorPost);
            }
        }
        // VAT processing and saving run only when there is at least one new post.
        if (BusiUtil.isNotNull(bsGlPostList)) {
            glIndexCommon.addBatchGlPostIndex(bsGlPostList);
            List<BsGlPost> glPostList = new ArrayList<>();
            // Filled by noSaveTaxService under the keys read below; the returned list, not
            // bsGlPostList, is what gets saved.
            Map vatDb = new HashMap<String, VatDbEntity>();
            log.info("MQ价税分离预处理开始！");
            glPostList.addAll(iVatService.noSaveTaxService(bsGlPostList, vatDb));
            VatDbEntity vatPreDbEntity = (VatDbEntity) vatDb.get("vatPreDbEntity");
            VatDbEntity vatDbEntity = (VatDbEntity) vatDb.get("vatDbEntity");
            VatDbEntity reversalVatDbEntity = (VatDbEntity) vatDb.get("reversalVatDbEntity");
            // The three VAT entities are committed with the run date before the posts themselves
            // are saved.
            iVatService.vatlDbCommotForMq(vatPreDbEntity, vatDbEntity, reversalVatDbEntity, glSystem.getRunDate());
            entryService.saveEntry(glPostList, glSystem.getRunDate());
            isError = false;
        }
        // Error entries are saved whether or not any post succeeded.
        if (BusiUtil.isNotNull(glErrorPostHist)) {
            entryService.saveErrorEntry(glErrorPostHist);
        }
        return isError;
    }

    /**
     * 平衡检查
     *
     * @param bsGlPostList
     */
    public List<GlErrorPostHist> balanceCheck(List<BsGlPost> bsGlPostList, Date rundate) {
        // Only posts with balance flag N whose post date equals rundate are checked; others stay
        // in bsGlPostList untouched.
        List<GlErrorPostHist> glErrorPostHists = new ArrayList<>();
        HashSet<String> balSuspCode = glSubjectDao.getCodeByType(types);
        List<BsGlPost> balPostPost = new LinkedList<>();
        List<BsGlPost> balSuspPost = new LinkedList<>();
        List<BatchGlPostGroup> errorGroup = new LinkedList<>();

        for (BsGlPost bsGlPost : bsGlPostList) {
            if ("N".equals(bsGlPost.getBalanceDealFlag()) && rundate.equals(bsGlPost.getPostDate())) {
                String glType = bsGlPost.getGlCode();
                // glType holds the GL code; codes of the types in the types field form their own
                // pool, so they never offset posts from other codes.
                if (balSuspCode.contains(glType)) {
                    balSuspPost.add(bsGlPost);
                } else {
                    balPostPost.add(bsGlPost);
                }
            }
        }
        if (!balPostPost.isEmpty()) {
            errorGroup.addAll(balanceCheck(balPostPost));
        }
        if (!balSuspPost.isEmpty()) {
            errorGroup.addAll(balanceCheck(balSuspPost));
        }
        if (!errorGroup.isEmpty()) {
            for (BatchGlPostGroup error : errorGroup) {
                for (BsGlPost bsGlPost : error.groupData) {
                    GlErrorPostHist glErrorPostHist = (GlErrorPostHist) BsGlPostToGlErrorPostHistConvert.INSTANCE.to(bsGlPost);
                    glErrorPostHist.setErrorDesc("总账借贷不平衡");
                    glErrorPostHists.add(glErrorPostHist);
                    // Removes unbalanced posts from the caller's list, so the caller is left with
                    // only the posts that passed or were not checked.
                    bsGlPostList.remove(bsGlPost);
                }
            }
        }
        return glErrorPostHists;
    }

    /**
     * Builds groups by a linear search over the groups found so far and returns only groups whose
     * net sum is not zero.
     */
    public List<BatchGlPostGroup> balanceCheck(List<BsGlPost> bsGlPostList) {
        List<BatchGlPostGroup> batchGlPostGroups = new LinkedList<>();
        for (BsGlPost bsGlPost : bsGlPostList) {
            String ccy = bsGlPost.getCcy();

            String reference = bsGlPost.getReference();
            String branch = bsGlPost.getBranch();
            Date valueDate = bsGlPost.getPostDate();
            BatchGlPostGroup group = null;
            for (BatchGlPostGroup batchGlPostGroup : batchGlPostGroups) {
                if (batchGlPostGroup.compare(ccy, reference, branch, valueDate)) {
                    group = batchGlPostGroup;
                    break;
                }
            }
            if (group == null) {
                group = new BatchGlPostGroup(ccy, reference, branch, bsGlPost.getSourceType(), valueDate);
                batchGlPostGroups.add(group);
            }
            // Credits count as negative and any other indicator as a debit; debit 100 plus credit
            // 100 nets to 0 and passes, debit 100 plus credit 90 leaves 10 and fails.
            if (bsGlPost.getCrDrInd().equals("C")) {
                group.add(bsGlPost.getAmount().negate());
            } else {
                group.add(bsGlPost.getAmount());
            }
            group.addGroup(bsGlPost);
        }
        List<BatchGlPostGroup> errorDate = new LinkedList<>();
        if (!batchGlPostGroups.isEmpty()) {
            BigDecimal zero = new BigDecimal(0);
            for (BatchGlPostGroup group : batchGlPostGroups) {
                // compareTo ignores scale, so a sum of 0.00 counts as zero.
                if (group.sum.compareTo(zero) != 0) {
                    errorDate.add(group);
                }
            }
        }
        return errorDate;
    }

    /**
     * Accumulates one balance group: its key fields, the signed running sum and the posts that
     * formed it.
     */
    public static class BatchGlPostGroup {
        private String ccy;
        private Date valueDate;
        private String reference;
        private String branch;
        private String sourceType;
        private BigDecimal sum;
        private List<BsGlPost> groupData;

        /**
         * sourceType is kept from the first post of the group but is not part of the grouping key.
         */
        BatchGlPostGroup(String cCcy, String cReference, String cBranch, String cSourceType, Date cValueDate) {
            ccy = cCcy;
            reference = cReference;
            // The date is cloned so that later changes to the post's Date object do not change the
            // group key.
            valueDate = (Date) cValueDate.clone();
            sum = new BigDecimal(0);
            groupData = new LinkedList<>();
            branch = cBranch;
            sourceType = cSourceType;
        }

        public boolean compare(String cCcy, String cReference, String cBranch, Date cValueDate) {
            // Matches on reference, currency, branch and date; sourceType is not compared.
            return this.reference.equals(cReference) && this.ccy.equals(cCcy) && this.branch.equals(cBranch) && this.valueDate.equals(cValueDate);
        }

        public void add(BigDecimal amount) {
            this.sum = this.sum.add(amount);
        }

        public void addGroup(BsGlPost bsGlPost) {
            this.groupData.add(bsGlPost);
        }
    }

    /**
     * 生成 异常表记录
     */
    private GlErrorLog genErrorLog(BsGlPostSource bsGlPostSource) {
        // A null source yields an empty log row; otherwise source type is always set to AB, and
        // reference and branch are copied only when present.
        GlErrorLog glErrorLog = new GlErrorLog();
        if (BusiUtil.isNotNull(bsGlPostSource)) {
            if (BusiUtil.isNotNull(bsGlPostSource.getReference())) {
                glErrorLog.setReference(bsGlPostSource.getReference());
            }
            if (BusiUtil.isNotNull(bsGlPostSource.getBranch())) {
                glErrorLog.setBranch(bsGlPostSource.getBranch());
            }
            glErrorLog.setCcy(bsGlPostSource.getCcy());
            glErrorLog.setSourceModule(bsGlPostSource.getSourceModule());
            glErrorLog.setSourceType("AB");
            glErrorLog.setTranDate(bsGlPostSource.getPostDate());
            glErrorLog.setEffectDate(bsGlPostSource.getValueDate());
            glErrorLog.setNarrative("日终会计分录接收出错 FOR " + bsGlPostSource.getReference());
        }
        return glErrorLog;
    }
    /**
     * Returns at once for posts dated on the run date; otherwise the post must pass both date
     * rules below or an exception is thrown.
     */
    private void historyTranCheck(BsGlPost bsGlPost) {
        Date runDate = glStor.getGlSystem().getRunDate();
        if (BusiUtil.isEquals(bsGlPost.getPostDate(), runDate)) {
            return;
        }
        GlSourceSystemDef glSourceSystemDef = new GlSourceSystemDef();
        glSourceSystemDef.setSystemId(bsGlPost.getSystemId());
        glSourceSystemDef = (GlSourceSystemDef) glSourceSystemDefDao.selectOne(glSourceSystemDef);
        // A source system with no definition is treated as one that does not accept past-dated
        // entries.
        if (BusiUtil.isNull(glSourceSystemDef)) {
            glSourceSystemDef = new GlSourceSystemDef();
            glSourceSystemDef.setHistJournalFlag("N");
        }
        /**
         *  如果交易发生日期小于系统日期，并且该系统流水又不接受过去流水，那么交易应拒绝进入账务系统
         */
        if (BusiUtil.diffDays(bsGlPost.getPostDate(), runDate) < 0 && BusiUtil.isEquals(glSourceSystemDef.getHistJournalFlag(), "N")) {
            throw Exceptions.createException("MQ0002", bsGlPost.getReference());
        }

        /**
         * 如果交易发生日期在系统日期年之前，交易应拒绝进入账务系统
         */
        int nowYear = DateUtils.getYear(runDate);
        // The year rule applies even when the source system accepts past entries: a post from any
        // earlier year than the run date is rejected with MQ0003.
        int tranYear = DateUtils.getYear(bsGlPost.getPostDate());
        if (tranYear < nowYear) {
            throw Exceptions.createException("MQ0003", bsGlPost.getReference());
        }

    }


}
