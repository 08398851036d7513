/*
 * Accrues stamp tax in a segmented batch step and summarizes it monthly. beforeSegment must run
 * first: it initialises the step and puts the STAMP rate definition in the context, failing with
 * TAX0001 when none exists. writeChunk then reads that definition and the system record from the
 * context, taxes each source, posts a debit/credit pair per non-zero tax and saves the sources.
 * getMonthStampTaxHist rebuilds one month's history by delete then insert.
 */
package com.dalnovex.accounting.tax.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlMonthStampTaxHist;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlStampTaxSource;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxRateDefine;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.dao.impl.GlMonthStampTaxHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlStampTaxSourceDao;
import com.dalnovex.accounting.job.base.StepInit;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.tax.api.StampTaxService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.vat.dao.impl.GlTaxRateDefineDao;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 印花税：税率定义(gl_tax_rate_define，税率类型STAMP)的科目为印花税费用科目、税金科目为应交印花税科目，
 * 税额为合同金额乘税率
 */
@Service
public class StampTaxServiceImpl implements StampTaxService {

    /**
     * 印花税的税率类型
     */
    static final String STAMP_TAX = "STAMP";

    /**
     * Context key under which beforeSegment stores the rate definition for writeChunk.
     */
    private static final String STAMP_TAX_DEFINE = "stampTaxDefine";

    @Resource
    private StepInit stepInit;
    @Resource
    private GlTaxRateDefineDao glTaxRateDefineDao;
    @Resource
    private GlStampTaxSourceDao glStampTaxSourceDao;
    @Resource
    private GlMonthStampTaxHistDao glMonthStampTaxHistDao;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private GlStor glStor;

    @Override
    public void beforeSegment(StepContext stepContext) {
        stepInit.init(stepContext);
        GlTaxRateDefine query = new GlTaxRateDefine();
        query.setTaxRateType(STAMP_TAX);
        GlTaxRateDefine stampTaxDefine = glTaxRateDefineDao.selectOne(query);
        if (stampTaxDefine == null) {
            throw Exceptions.createException("TAX0001", STAMP_TAX);
        }
        stepContext.setParam(STAMP_TAX_DEFINE, stampTaxDefine);
    }

    @Override
    public void writeChunk(StepContext stepContext, List<GlStampTaxSource> glStampTaxSources) {
        if (BusiUtil.isNull(glStampTaxSources)) {
            return;
        }
        // Both values are read from the context, so writeChunk depends on beforeSegment and step
        // initialisation having run for this step.
        GlTaxRateDefine stampTaxDefine = (GlTaxRateDefine) stepContext.getParam(STAMP_TAX_DEFINE);
        GlSystem glSystem = (GlSystem) stepContext.getParam(AcCommonEnum.SYSTEM.getCode());
        Map<String, GlFmBranch> branchMap = glStor.getAllFmBranchMap();
        List<GlPost> glPosts = new ArrayList<>();
        for (GlStampTaxSource source : glStampTaxSources) {
            // Tax is contract amount times rate, rounded half-up to cents: 250000.00 at 0.0003
            // gives 75.00.
            BigDecimal taxAmt = source.getContractAmt().multiply(stampTaxDefine.getTaxRate()).setScale(2, RoundingMode.HALF_UP);
            source.setTaxAmt(taxAmt);
            // Status and tax are set before the zero check, so sources with zero tax are still
            // marked posted and saved below, just without posts.
            source.setPostStatus("Y");
            if (taxAmt.signum() == 0) {
                continue;
            }
            // A branch missing from the map gives null, and createPost then leaves client and
            // company unset.
            GlFmBranch branch = branchMap.get(source.getBranch());
            glPosts.add(createPost(source, stampTaxDefine.getGlCode(), "D", branch, glSystem));
            glPosts.add(createPost(source, stampTaxDefine.getTaxGlCode(), "C", branch, glSystem));
        }
        if (BusiUtil.isNotNull(glPosts)) {
            glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPosts));
        }
        // Sources are updated even when no posts were built, so every source of the chunk leaves
        // with its tax and posted status.
        glStampTaxSourceDao.updateAddBatch(glStampTaxSources);
    }

    @Override
    public void getMonthStampTaxHist(Date runDate) {
        String taxMonth = DateUtils.getDateTime(runDate, "yyyyMM");
        Map<String, Object> param = new HashMap<>();
        param.put("taxMonth", taxMonth);
        // The last day of the previous month plus one day is the first day of the run month, so
        // the range covers the month up to the run date.
        param.put("beginDate", DateUtils.addDays(DateUtils.getMonthLastDay(DateUtils.addMonths(runDate, -1)), 1));
        param.put("endDate", runDate);
        List<GlMonthStampTaxHist> monthHists = glMonthStampTaxHistDao.selectList("sumMonthStampTax", param);
        GlMonthStampTaxHist old = new GlMonthStampTaxHist();
        old.setTaxMonth(taxMonth);
        // Rows for the month are deleted before inserting, so rerunning within the same month
        // replaces the earlier summary.
        glMonthStampTaxHistDao.delete(old);
        glMonthStampTaxHistDao.insertAddBatch(monthHists);
    }

    /**
     * Both sides of a pair use the source's reference and tax amount, dated on the run date as
     * open, non-reversed EOD posts.
     */
    private GlPost createPost(GlStampTaxSource source, String glCode, String crDrInd, GlFmBranch branch, GlSystem glSystem) {
        GlPost glPost = new GlPost();
        glPost.setReference(source.getReference());
        glPost.setBranch(source.getBranch());
        glPost.setCcy(source.getCcy());
        glPost.setGlCode(glCode);
        glPost.setCrDrInd(crDrInd);
        glPost.setAmount(source.getTaxAmt());
        if (branch != null) {
            glPost.setClientNo(branch.getInternalClient());
            glPost.setCompany(branch.getCompany());
        }
        glPost.setPostDate(glSystem.getRunDate());
        glPost.setValueDate(glSystem.getRunDate());
        glPost.setPeriodNo(glSystem.getPeriodNo());
        glPost.setStatus("O");
        glPost.setReversal("N");
        glPost.setSourceModule("GL");
        glPost.setSourceType("EOD");
        glPost.setNarrative("印花税计提");
        glPost.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        return glPost;
    }
}
