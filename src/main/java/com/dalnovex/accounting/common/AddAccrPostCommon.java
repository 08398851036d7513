/*
 * Computes and posts the surtax accrual for one period. calAllTaxHist reads per-branch VAT and
 * precious-metal sales for the window ending at calcDate, and derives the consumption tax.
 * calcAddTaxHist multiplies each branch's VAT plus consumption tax by every ADT rate definition.
 * genAddTaxPost then turns each non-zero result into a balanced pair of gl_post legs, and
 * insertDate stores both history lists for the day. The order matters: amountCot and reference are
 * set only in calAllTaxHist, and calcAddTaxHist reads both. reversalGlpost and changeNextAccrDate
 * handle undoing earlier entries and moving a definition's schedule forward.
 */
package com.dalnovex.accounting.common;

import com.dalnovex.accounting.dbmodel.GlAdtAccrHist;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlPostHist;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxRateDefine;
import com.dalnovex.accounting.dbmodel.GlVatCalcHist;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.vat.dao.impl.GlTaxRateDefineDao;
import com.dalnovex.comet.dao.DaoSupport;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

/**
 * 附加税(ADT)计提公用：计算期内各机构的增值税(价税分离税额)与贵金属销售额、消费税(COT)，附加税 = (增值税 + 消费税) × 税率；
 * 附加税分录为gl_post来源类型ADT，冲销时另记负数分录(冲正标志Y)并将原分录冲正标志置为R
 */
@Component
public class AddAccrPostCommon {

    /**
     * Mapper namespace prefix; a statement id is appended to it, giving for example
     * "com.dalnovex.accounting.dbmodel.GlVatCalcHist.calAllTaxHist".
     */
    private static final String NS_VAT_CALC_HIST = "com.dalnovex.accounting.dbmodel.GlVatCalcHist.";
    /**
     * Used both as the tax type that selects surtax rate definitions and as the source type
     * stamped on every generated post.
     */
    private static final String SOURCE_TYPE = "ADT";

    /**
     * Generic DAO used for the VAT query and for the delete and insert of both history entities.
     */
    @Resource
    private DaoSupport daoSupport;
    @Resource
    private GlTaxRateDefineDao glTaxRateDefineDao;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlPostHistDao glPostHistDao;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlIndexCommon glIndexCommon;

    /**
     * 计算日前一个计算期(ML月、QL季、YH半年、YL年)内各机构的增值税、贵金属销售额与消费税
     */
    public List<GlVatCalcHist> calAllTaxHist(Date calcDate, String accrFreq) {
        // The COT definition may be missing. The query then receives a null GL code, and the
        // consumption tax rate falls back to zero, so every amountCot becomes 0.00.
        GlTaxRateDefine cot = taxRateDefine("COT");
        Map<String, Object> param = new HashMap<>();
        // The window runs back from calcDate by the frequency's month count. For example, QL
        // starts three months before calcDate.
        param.put("startDate", DateUtils.addMonths(calcDate, -months(accrFreq)));
        param.put("endDate", calcDate);
        param.put("cotGlCode", cot == null ? null : cot.getGlCode());
        List<GlVatCalcHist> glVatCalcHists = daoSupport.selectList(NS_VAT_CALC_HIST + "calAllTaxHist", param);
        // A null rate on an existing definition is also treated as zero.
        BigDecimal cotRate = cot == null ? BigDecimal.ZERO : BusiUtil.nvl(cot.getTaxRate(), BigDecimal.ZERO);
        for (GlVatCalcHist glVatCalcHist : glVatCalcHists) {
            glVatCalcHist.setTranDate(calcDate);
            glVatCalcHist.setPostDate(calcDate);
            // Each branch row gets its own new reference. calcAddTaxHist copies it onto every
            // surtax row of that branch, so all of a branch's surtax entries share one reference.
            glVatCalcHist.setReference(GlSequences.getReferenceNo(BusiUtil.convertDate2Str(calcDate)));
            // Consumption tax is precious-metal sales times the COT rate, rounded half-up to
            // cents. For example, 12345.67 × 0.05 = 617.2835 → 617.28.
            glVatCalcHist.setAmountCot(glVatCalcHist.getGjsSaleAmount().multiply(cotRate).setScale(2, RoundingMode.HALF_UP));
        }
        return glVatCalcHists;
    }

    /**
     * 各机构按附加税定义(税种ADT)计算附加税
     */
    public List<GlAdtAccrHist> calcAddTaxHist(Date calcDate, List<GlVatCalcHist> glVatCalcHists) {
        // Loads every definition with tax type ADT. Each branch yields one surtax row per
        // definition, so no definitions means an empty result.
        GlTaxRateDefine query = new GlTaxRateDefine();
        query.setTaxType(SOURCE_TYPE);
        List<GlTaxRateDefine> defines = glTaxRateDefineDao.selectList(query);
        List<GlAdtAccrHist> glAdtAccrHists = new ArrayList<>();
        for (GlVatCalcHist glVatCalcHist : glVatCalcHists) {
            // The base needs amountCot already set, so the input must come from calAllTaxHist.
            // Example: VAT 900.00 plus COT 100.00 gives a base of 1000.00.
            BigDecimal base = glVatCalcHist.getAmountVat().add(glVatCalcHist.getAmountCot());
            for (GlTaxRateDefine define : defines) {
                GlAdtAccrHist glAdtAccrHist = new GlAdtAccrHist();
                glAdtAccrHist.setPostDate(calcDate);
                glAdtAccrHist.setBranch(glVatCalcHist.getBranch());
                glAdtAccrHist.setCompany(glVatCalcHist.getCompany());
                glAdtAccrHist.setAdtTaxType(define.getTaxRateType());
                glAdtAccrHist.setReference(glVatCalcHist.getReference());
                glAdtAccrHist.setBaseAmount(base);
                // Per-definition surtax, rounded half-up to cents. For example, base 1000.00 at
                // rate 0.07 gives 70.00, and a null rate gives 0.00.
                glAdtAccrHist.setAmountAdt(base.multiply(BusiUtil.nvl(define.getTaxRate(), BigDecimal.ZERO))
                        .setScale(2, RoundingMode.HALF_UP));
                glAdtAccrHist.setTaxExpGlCode(define.getTaxExpGlCode());
                glAdtAccrHist.setTaxPayableGlCode(define.getTaxPayableGlCode());
                glAdtAccrHists.add(glAdtAccrHist);
            }
        }
        return glAdtAccrHists;
    }

    /**
     * 附加税分录：借费用科目、贷应缴科目(税额为负时反向)，记账日为计算日
     */
    public void genAddTaxPost(Date calcDate, List<GlAdtAccrHist> glAdtAccrHists) {
        // Read once; its period number goes onto every generated post.
        GlSystem glSystem = glSystemDao.getDate();
        List<GlPost> glPosts = new ArrayList<>();
        for (GlAdtAccrHist hist : glAdtAccrHists) {
            // Zero surtax produces no legs, so no zero-amount entries are written.
            if (BusiUtil.sign(hist.getAmountAdt()) == 0) {
                continue;
            }
            // A negative amount swaps the sides. For example, -30.00 posts credit 30.00 to the
            // expense code and debit 30.00 to the payable code, with the sign carried by the side
            // (see abs in post).
            boolean positive = hist.getAmountAdt().signum() > 0;
            glPosts.add(post(hist, hist.getTaxExpGlCode(), positive ? "D" : "C", calcDate, glSystem));
            glPosts.add(post(hist, hist.getTaxPayableGlCode(), positive ? "C" : "D", calcDate, glSystem));
        }
        // Skips the insert when every amount was zero. Indexes are taken from each post's own
        // postDate.
        if (BusiUtil.isNotNull(glPosts)) {
            glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPosts));
        }
    }

    /**
     * Builds one leg. Currency is fixed to CNY, seq no to 1, profit center to 99, status to O and
     * reversal flag to N; the amount is always non-negative.
     */
    private GlPost post(GlAdtAccrHist hist, String glCode, String crDrInd, Date postDate, GlSystem glSystem) {
        GlPost glPost = new GlPost();
        glPost.setReference(hist.getReference());
        glPost.setBranch(hist.getBranch());
        glPost.setCompany(hist.getCompany());
        glPost.setCcy("CNY");
        glPost.setGlCode(glCode);
        glPost.setCrDrInd(crDrInd);
        glPost.setAmount(hist.getAmountAdt().abs());
        glPost.setSeqNo("1");
        glPost.setProfitCenter("99");
        glPost.setPostDate(postDate);
        glPost.setValueDate(postDate);
        glPost.setPeriodNo(glSystem.getPeriodNo());
        glPost.setStatus("O");
        glPost.setReversal("N");
        glPost.setSourceModule("GL");
        glPost.setSourceType(SOURCE_TYPE);
        glPost.setNarrative("附加税" + hist.getAdtTaxType());
        return glPost;
    }

    /**
     * 记账日的附加税分录(未冲正)
     */
    public List<GlPost> getGlPostforAddAccr(Date postDate) {
        return glPostDao.selectList("selectAddAccrPost", postDate);
    }

    /**
     * 已转历史的记账日附加税分录(未冲正)
     */
    public List<GlPostHist> getGlPostHistforAddAccr(Date postDate) {
        return glPostHistDao.selectList("selectAddAccrPost", postDate);
    }

    /**
     * 冲销分录：另记金额取负、冲正标志Y的分录(记账日为会计日期)，原分录冲正标志置为R
     */
    public void reversalGlpost(List<GlPost> glPosts) {
        // Nothing to reverse, so no run date is read and nothing is inserted.
        if (BusiUtil.isNull(glPosts)) {
            return;
        }
        // Reversals are dated to the current run date, not to the original post date.
        Date runDate = glSystemDao.getDate().getRunDate();
        List<GlPost> reversals = new ArrayList<>();
        for (GlPost glPost : glPosts) {
            GlPost reversal = new GlPost();
            // After copying, the index is cleared. addGlPostIndex keeps any index already set, so
            // without this the reversal would reuse the original's index instead of getting a new
            // one for runDate.
            BeanUtils.copyProperties(glPost, reversal);
            reversal.setIndexId(null);
            // Same debit/credit side with a negated amount. For example, a 70.00 debit leg is
            // reversed by a -70.00 debit leg.
            reversal.setAmount(glPost.getAmount().negate());
            reversal.setReversal("Y");
            reversal.setPostDate(runDate);
            reversal.setValueDate(runDate);
            reversal.setNarrative("冲正" + BusiUtil.nvl(glPost.getNarrative(), ""));
            reversals.add(reversal);
            // The original entry is passed to the same update statement against both the current
            // and history tables.
            glPostDao.update("updateReversalByIndex", glPost);
            glPostHistDao.update("updateReversalByIndex", glPost);
        }
        // All reversals are inserted in one batch after every original has been updated.
        glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(reversals));
    }

    /**
     * 登记计算日的增值税、消费税计算历史与附加税计提历史(替换该日已有的)
     */
    public void insertDate(List<GlVatCalcHist> glVatCalcHists, List<GlAdtAccrHist> glAdtAccrHists, Date calcDate) {
        // Deletes the rows for calcDate before inserting, so rerunning the same day replaces the
        // history instead of adding duplicates.
        GlVatCalcHist oldVat = new GlVatCalcHist();
        oldVat.setTranDate(calcDate);
        daoSupport.delete(oldVat);
        GlAdtAccrHist oldAdt = new GlAdtAccrHist();
        oldAdt.setPostDate(calcDate);
        daoSupport.delete(oldAdt);
        for (GlVatCalcHist glVatCalcHist : glVatCalcHists) {
            daoSupport.insert(glVatCalcHist);
        }
        for (GlAdtAccrHist glAdtAccrHist : glAdtAccrHists) {
            daoSupport.insert(glAdtAccrHist);
        }
    }

    /**
     * 附加税定义的计算日推进一期：上次计算日为原下次计算日，下次计算日按频率顺延并取月末
     */
    public void changeNextAccrDate(GlSystem glSystem, GlTaxRateDefine glTaxRateDefine) {
        // The old next date becomes the last date and is also the base for the new next date.
        Date nextAccrDate = glTaxRateDefine.getSurtaxNextAccrDate();
        GlTaxRateDefine update = new GlTaxRateDefine();
        update.setGlCode(glTaxRateDefine.getGlCode());
        update.setSurtaxLastAccrDate(nextAccrDate);
        // Adds the frequency's months, then snaps to the month's last day. For example, QL moves a
        // quarter-end date three months on and lands on that month's end.
        update.setSurtaxNextAccrDate(DateUtils.getMonthLastDay(DateUtils.addMonths(nextAccrDate, months(glTaxRateDefine.getSurtaxAccrFreq()))));
        glTaxRateDefineDao.updateByPrimaryKey(update);
    }

    /**
     * Looked up through the selectByTaxType statement; calAllTaxHist uses it for COT.
     */
    private GlTaxRateDefine taxRateDefine(String taxType) {
        GlTaxRateDefine query = new GlTaxRateDefine();
        query.setTaxType(taxType);
        return glTaxRateDefineDao.selectOne("selectByTaxType", query);
    }

    /**
     * 计算频率的月数：ML月、QL季、YH半年、YL年，其他按月
     */
    private static int months(String accrFreq) {
        // QL→3, YH→6, YL→12; ML, null and any other code give 1.
        if ("QL".equals(accrFreq)) {
            return 3;
        }
        if ("YH".equals(accrFreq)) {
            return 6;
        }
        return "YL".equals(accrFreq) ? 12 : 1;
    }
}
