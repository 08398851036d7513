/*
 * Books output VAT for one branch on non-accrual loan interest that has moved into income. Each
 * tax subject of the branch with non-zero fyjInIncome is treated as tax-inclusive, and its tax is
 * split out at the FYJ rate. A debit/credit post pair is built, and the subject's amounts are
 * moved and saved at once. Posts are collected and batch-inserted with indexes at the end, and the
 * transaction makes the subject updates and the posts commit or roll back together.
 */
package com.dalnovex.accounting.tax.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxRateDefine;
import com.dalnovex.accounting.dbmodel.GlTaxSubject;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlTaxSubjectDao;
import com.dalnovex.accounting.tax.api.FyjLoanRecService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.vat.dao.impl.GlTaxRateDefineDao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 非应计贷款收回：纳税主体(gl_tax_subject)转入收入的非应计利息(fyj_in_income)为含税收入，按税率定义(税率类型FYJ)
 * 价税分离，税额借收入科目、贷销项税科目；已处理的收入转入fyj_out_income，税额累加到预缴税额
 */
@Service
public class FyjLoanRecServiceImpl implements FyjLoanRecService {

    /**
     * 非应计收入的税率类型
     */
    static final String FYJ_TAX = "FYJ";

    @Resource
    private GlTaxSubjectDao glTaxSubjectDao;
    @Resource
    private GlTaxRateDefineDao glTaxRateDefineDao;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void fyjLoanRecServiceDeal(String branch, GlSystem glSystem) {
        GlTaxSubject query = new GlTaxSubject();
        query.setBranch(branch);
        List<GlTaxSubject> taxSubjects = glTaxSubjectDao.selectList(query);
        GlTaxRateDefine rateQuery = new GlTaxRateDefine();
        rateQuery.setTaxRateType(FYJ_TAX);
        // The FYJ rate definition is read lazily, only when the first subject with income appears,
        // so a branch with nothing to split needs no definition and raises no TAX0001.
        GlTaxRateDefine fyjDefine = null;
        List<GlPost> glPosts = new ArrayList<>();
        // One reference per run date and branch is shared by every post of this call.
        String reference = "FYJ" + BusiUtil.convertDate2Str(glSystem.getRunDate()) + branch;
        for (GlTaxSubject taxSubject : taxSubjects) {
            BigDecimal income = BusiUtil.nvl(taxSubject.getFyjInIncome(), BigDecimal.ZERO);
            if (income.signum() == 0) {
                continue;
            }
            if (fyjDefine == null) {
                fyjDefine = glTaxRateDefineDao.selectOne(rateQuery);
                if (fyjDefine == null) {
                    throw Exceptions.createException("TAX0001", FYJ_TAX);
                }
            }
            // 含税收入价税分离：税额 = 收入 / (1 + 税率) * 税率
            BigDecimal rate = fyjDefine.getTaxRate();
            // Multiplying before dividing keeps precision: income 106.00 at rate 0.06 gives 6.36 /
            // 1.06 = 6.00, rounded half-up to two places.
            BigDecimal taxAmt = income.multiply(rate).divide(BigDecimal.ONE.add(rate), 2, RoundingMode.HALF_UP);
            // The debit goes to the rate definition's income code and the credit to its tax code,
            // both for the same amount, so the pair balances.
            glPosts.add(createPost(taxSubject, fyjDefine.getGlCode(), "D", taxAmt, reference, glSystem));
            glPosts.add(createPost(taxSubject, fyjDefine.getTaxGlCode(), "C", taxAmt, reference, glSystem));
            // Income moves from fyjInIncome to fyjOutIncome and the tax is added to preTaxAmt, so
            // a second run finds zero income and books nothing again.
            taxSubject.setFyjOutIncome(BusiUtil.nvl(taxSubject.getFyjOutIncome(), BigDecimal.ZERO).add(income));
            taxSubject.setFyjInIncome(BigDecimal.ZERO);
            taxSubject.setPreTaxAmt(BusiUtil.nvl(taxSubject.getPreTaxAmt(), BigDecimal.ZERO).add(taxAmt));
            taxSubject.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            glTaxSubjectDao.update("updateAmtByPk", taxSubject);
        }
        if (BusiUtil.isNotNull(glPosts)) {
            glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPosts));
        }
    }

    /**
     * Builds an open, non-reversed EOD post dated on the run date, copying branch, currency,
     * company, client, product and account from the tax subject.
     */
    private GlPost createPost(GlTaxSubject taxSubject, String glCode, String crDrInd, BigDecimal amount, String reference, GlSystem glSystem) {
        GlPost glPost = new GlPost();
        glPost.setReference(reference);
        glPost.setBranch(taxSubject.getBranch());
        glPost.setCcy(taxSubject.getCcy());
        glPost.setCompany(taxSubject.getCompany());
        glPost.setClientNo(taxSubject.getClientNo());
        glPost.setProdType(taxSubject.getProdType());
        glPost.setBaseAcctNo(taxSubject.getBaseAcctNo());
        glPost.setGlCode(glCode);
        glPost.setCrDrInd(crDrInd);
        glPost.setAmount(amount);
        glPost.setPostDate(glSystem.getRunDate());
        glPost.setValueDate(glSystem.getRunDate());
        glPost.setPeriodNo(glSystem.getPeriodNo());
        glPost.setStatus("O");
        glPost.setReversal("N");
        glPost.setSourceModule("GL");
        glPost.setSourceType("EOD");
        glPost.setNarrative("非应计贷款收回价税分离");
        glPost.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        return glPost;
    }
}
