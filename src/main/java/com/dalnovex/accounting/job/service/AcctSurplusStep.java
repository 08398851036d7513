/*
 * Books a year-end surplus reserve from the retained-earnings balance, and does so only when the
 * system run date equals the last date of its year. exe reads the system row and looks up the
 * year-earnings subject's code and sequence number. It takes the summed actual balance for that
 * code and multiplies it by CONVER_RATE. When the result is negative, createPostList builds four
 * postings of the same absolute amount, alternating debit and credit, and they are indexed and
 * batch-inserted.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.fm.api.IFmBaseStor;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.standardacct.inter.IGlStandardAcctService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("acctSurplusStep")
public class AcctSurplusStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(AcctSurplusStep.class);

    /**
     * Share of the balance that is posted; BigDecimal.valueOf(0.1) is exactly 0.1, so the product
     * has no binary rounding error before setScale.
     */
    private static final BigDecimal CONVER_RATE = BigDecimal.valueOf(0.1);

    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlStor glStor;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private IFmBaseStor fmBaseStor;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private IGlStandardAcctService iGlStandardAcctService;
    @Resource
    private BranchService branchService;

    @Override
    public void exe(NormalStepContext batchContext) {
        Date runDate = glStor.getGlSystem().getRunDate();

        Date yearLastDate = DateUtils.getYearLastDate(runDate);

        // On every other day of the year the step returns without reading or writing anything.
        if (BusiUtil.isNotEquals(runDate, yearLastDate)) {
            return;
        }
        GlSystem glSystem = glSystemDao.getDate();
        // The freshly loaded system row gets the run date from glStor, so the reference built in
        // createPostList uses that date.
        glSystem.setRunDate(runDate);

        //获取未分配利润科目
        String yearEarnings = glSystem.getYearEarnings();


        //根据科目获取科目代码及步骤号
        TwoTuple<String, String> subjectCodAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(yearEarnings);

        //根据条件获取未分配利润余额
        GlAcct glAcct = glAcctDao.getAcctSumRetainEarnings(subjectCodAndSeqNo.first, subjectCodAndSeqNo.second);

        if (BusiUtil.isNotNull(glAcct)) {
            // Rounded half-up to 2 places: a balance of -1000.05 gives -100.005, which becomes
            // -100.01.
            BigDecimal surplusAmount = glAcct.getActualBal().multiply(CONVER_RATE).setScale(2, BigDecimal.ROUND_HALF_UP);
            // Only a negative product produces postings; zero or a positive amount leaves the year
            // without any entry.
            if (surplusAmount.compareTo(BigDecimal.ZERO) < 0) {
                List<GlPost> glPostList = createPostList(surplusAmount, glSystem);
                if (BusiUtil.isNotNull(glPostList)) {
                    glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPostList));
                }
            }
        }
    }

    /**
     * The reference is "GLSurplus" plus the formatted run date, and every posting in the list
     * shares it and the narrative; the subject lookup from exe is repeated here.
     */
    private List<GlPost> createPostList(BigDecimal surplusAmount, GlSystem glSystem) {
        String reference = "GLSurplus" + BusiUtil.convertDate2Str(glSystem.getRunDate());
        String narrative = reference + " 年终计提盈余公积";
        List<GlPost> glPostList = new ArrayList<>();
        String yearEarnings = glSystem.getYearEarnings();

        //根据科目获取科目代码及步骤号
        TwoTuple<String, String> subjectCodAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(yearEarnings);
        //借1
        GlPost drPost1 = createPost(surplusAmount, glSystem, reference, narrative);
        drPost1.setCrDrInd("D");
        drPost1.setGlCode(subjectCodAndSeqNo.first);
        // A blank sequence number from the lookup keeps the default "1" set in createPost.
        drPost1.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? drPost1.getSeqNo() : subjectCodAndSeqNo.second);
        glPostList.add(drPost1);

        //贷1
        GlPost crPost1 = createPost(surplusAmount, glSystem, reference, narrative);
        crPost1.setCrDrInd("C");
        crPost1.setGlCode(subjectCodAndSeqNo.first);
        crPost1.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? crPost1.getSeqNo() : subjectCodAndSeqNo.second);
        glPostList.add(crPost1);

        //借2
        GlPost drPost2 = createPost(surplusAmount, glSystem, reference, narrative);
        drPost2.setCrDrInd("D");
        drPost2.setGlCode(subjectCodAndSeqNo.first);
        drPost2.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? drPost2.getSeqNo() : subjectCodAndSeqNo.second);
        glPostList.add(drPost2);

        //贷2
        GlPost crPost2 = createPost(surplusAmount, glSystem, reference, narrative);
        crPost2.setCrDrInd("C");
        crPost2.setGlCode(subjectCodAndSeqNo.first);
        crPost2.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? crPost2.getSeqNo() : subjectCodAndSeqNo.second);
        glPostList.add(crPost2);

        return glPostList;

    }

    private GlPost createPost(BigDecimal surplusAmount, GlSystem glSystem, String reference, String narrative) {
        GlPost glPost = new GlPost();
        glPost.setCcy("CNY");
        glPost.setBranch(glSystem.getDefaultBranch());
        // The client number is the internal client that the branch service returns for the default
        // branch.
        glPost.setClientNo(branchService.getInternalClient(glSystem.getDefaultBranch()));
        glPost.setSeqNo("1");
        // A null profit center on the system row falls back to "99".
        glPost.setProfitCenter((String) BusiUtil.nvl(glSystem.getProfitCenter(), "99"));
        glPost.setPeriodNo(glSystem.getPeriodNo());
        glPost.setReference(reference);
        glPost.setSourceModule("GL");
        glPost.setSourceType("EOD");
        // Post and value dates both come from the last run date, not from the run date that passed
        // the year-end check.
        glPost.setPostDate(glSystem.getLastRunDate());
        glPost.setValueDate(glSystem.getLastRunDate());
        glPost.setReversal("N");
        glPost.setNarrative(narrative);
        glPost.setStatus("O");
        // The sign is dropped, so -100.01 is stored as 100.01 and the direction is carried only by
        // crDrInd.
        glPost.setAmount(surplusAmount.abs());
        glPost.setPeriodNo(glSystem.getPeriodNo());
        return glPost;

    }
}
