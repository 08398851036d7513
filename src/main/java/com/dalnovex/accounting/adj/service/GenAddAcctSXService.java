/*
 * Posts surcharge tax accruals for a batch of branches. The tax rate definitions, a map of rate
 * info keyed by rate type, and the GlSystem for dates are read from the StepContext, where they
 * were placed before the segment. For each branch and definition, every account on the
 * definition's tax GL code is read, its absolute balance is multiplied by the rate, and a debit to
 * the expense code plus a credit to the payable code are created under one shared reference. All
 * postings for the batch are collected and inserted together at the end, so an exception partway
 * through stops the batch before anything is inserted. addAcctPosts only delegates to addAcctPost.
 */
package com.dalnovex.accounting.adj.service;

import com.dalnovex.accounting.adj.api.GenAddAccrInter;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxRateDefine;
import com.dalnovex.accounting.dbmodel.GlTaxRateInfo;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 附加税计提记账：机构在税率定义的税金科目(tax_gl_code)上的余额为计税依据，乘税率类型的税率(gl_tax_rate_info)为附加税，
 * 借附加税费用科目、贷附加税应缴科目(gl_post，来源类型ADT)
 */
@Service
public class GenAddAcctSXService implements GenAddAccrInter {

    /**
     * Context keys; they must match the names used by whatever fills the StepContext before the
     * segment.
     */
    private static final String GL_TAX_RATE_DEFINE_LIST = "GL_TAX_RATE_DEFINE_LIST";
    private static final String GL_SYSTEM = "GL_SYSTEM";
    private static final String GL_TAX_RATE_INFO = "GL_TAX_RATE_INFO";

    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;

    @Override
    public void addAcctPost(StepContext stepContext, List<GlFmBranch> branches) {
        List<GlTaxRateDefine> defines = (List<GlTaxRateDefine>) stepContext.getParam(GL_TAX_RATE_DEFINE_LIST);
        Map<String, GlTaxRateInfo> infoMap = (Map<String, GlTaxRateInfo>) stepContext.getParam(GL_TAX_RATE_INFO);
        GlSystem glSystem = (GlSystem) stepContext.getParam(GL_SYSTEM);
        List<GlPost> glPosts = new ArrayList<>();
        for (GlFmBranch glFmBranch : branches) {
            for (GlTaxRateDefine define : defines) {
                GlTaxRateInfo info = infoMap.get(define.getTaxRateType());
                // A definition whose rate type has no rate info, or that lacks either GL code,
                // aborts the whole batch with SERVICE0024 naming the rate type; it is not skipped.
                if (info == null || BusiUtil.isNull(define.getTaxExpGlCode()) || BusiUtil.isNull(define.getTaxPayableGlCode())) {
                    throw Exceptions.createException("SERVICE0024", define.getTaxRateType());
                }
                GlAcct query = new GlAcct();
                query.setBranch(glFmBranch.getBranch());
                query.setGlCode(define.getTaxGlCode());
                // Each account row on the tax GL code for the branch produces its own pair of
                // postings, in that account's currency.
                for (GlAcct glAcct : glAcctDao.selectList(query)) {
                    // The absolute value makes credit balances give a positive tax too. Example: a
                    // balance of -12345.67 at rate 0.07 gives 864.1969, which rounds to 864.20.
                    BigDecimal tax = BusiUtil.abs(glAcct.getActualBal()).multiply(info.getTaxRate()).setScale(2, RoundingMode.HALF_UP);
                    // A zero balance, or a tax that rounds to 0.00 (for example 0.05 at 0.07 is
                    // 0.0035), creates no postings.
                    if (tax.signum() == 0) {
                        continue;
                    }
                    // One reference is generated per account from the run date string, and both
                    // legs share it so the debit and credit stay paired.
                    String reference = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));
                    glPosts.add(post(glAcct, define.getTaxExpGlCode(), "D", tax, reference, glFmBranch, glSystem));
                    glPosts.add(post(glAcct, define.getTaxPayableGlCode(), "C", tax, reference, glFmBranch, glSystem));
                }
            }
        }
        // Nothing is inserted when no postings were created; otherwise the list passes through
        // addGlPostIndex and is then inserted as one batch.
        if (BusiUtil.isNotNull(glPosts)) {
            glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPosts));
        }
    }

    @Override
    public void addAcctPosts(StepContext stepContext, List<GlFmBranch> branches) {
        addAcctPost(stepContext, branches);
    }

    /**
     * Builds one posting leg. Branch and currency come from the account; client, company and
     * profit center come from the branch, with profit center "99" when the branch has none; post
     * date, value date and period come from GlSystem. Sequence number "1", status "O", reversal
     * "N", module GL and source type ADT are fixed.
     */
    private GlPost post(GlAcct glAcct, String glCode, String crDrInd, BigDecimal amount, String reference, GlFmBranch glFmBranch, GlSystem glSystem) {
        GlPost glPost = new GlPost();
        glPost.setReference(reference);
        glPost.setBranch(glAcct.getBranch());
        glPost.setCcy(glAcct.getCcy());
        glPost.setGlCode(glCode);
        glPost.setCrDrInd(crDrInd);
        glPost.setAmount(amount);
        glPost.setClientNo(glFmBranch.getInternalClient());
        glPost.setProfitCenter((String) BusiUtil.nvl(glFmBranch.getProfitCenter(), "99"));
        glPost.setSeqNo("1");
        glPost.setCompany(glFmBranch.getCompany());
        glPost.setPostDate(glSystem.getRunDate());
        glPost.setValueDate(glSystem.getRunDate());
        glPost.setPeriodNo(glSystem.getPeriodNo());
        glPost.setStatus("O");
        glPost.setReversal("N");
        glPost.setSourceModule("GL");
        glPost.setSourceType("ADT");
        glPost.setNarrative("附加税计提");
        return glPost;
    }
}
