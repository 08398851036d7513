/*
 * Runs a batch step that posts consumption tax and accrues surtax for the run date. exe reads the
 * ADT rate definitions and the system run date, and acts only when the run date equals the first
 * definition's next or last calculation date. On the next date it builds consumption tax history
 * through addAccrPostCommon, writes paired consumption tax posts in genConTaxPost, derives surtax
 * history, posts and stores both, then advances the next date. On the last date it reverses that
 * day's surtax-related posts before posting the recomputed surtax. genConTaxPost gets its expense
 * and payable accounts from the COT definition returned by getCotTaxrateDefine.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.AddAccrPostCommon;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlAdtAccrHist;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxRateDefine;
import com.dalnovex.accounting.dbmodel.GlVatCalcHist;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.fm.api.IFmBaseStor;
import com.dalnovex.accounting.standardacct.inter.IGlStandardAcctService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.vat.dao.impl.GlTaxRateDefineDao;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;
import com.dalnovex.comet.commons.utils.BeanUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * GenAddAccrPostStep
 * <p>
 * 生成附加税会计账信息
 * 包括消费税的应计应缴，附加税的应计
 * </p>
 */
@Service("genAddAccrPostStep")
public class GenAddAccrPostStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(GenAddAccrPostStep.class);
    /**
     * Tax type used to query the surtax definitions in exe; the consumption tax definition is
     * queried separately with COT.
     */
    private static final String TAX_TYPE = "ADT";

    @Resource
    private IFmBaseStor fmBaseStor;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlTaxRateDefineDao glTaxRateDefineDao;
    @Resource
    private IFmBaseStor iFmBaseStor;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private AddAccrPostCommon addAccrPostCommon;
    @Resource
    private IGlStandardAcctService iGlStandardAcctService;
    @Resource
    private BranchService branchService;

    @Override
    public void exe(NormalStepContext batchContext) {
        // Only the first definition in the returned list supplies the next date, last date and
        // frequency, so each later step in exe follows that one row.
        GlTaxRateDefine glTaxRateDefine = new GlTaxRateDefine();
        //按附加税类型查询
        glTaxRateDefine.setTaxType(TAX_TYPE);
        //查询附加税的参数设置
        List<GlTaxRateDefine> glTaxRateDefines = glTaxRateDefineDao.selectList(glTaxRateDefine);
        GlSystem glSystem = glSystemDao.getDate();
        Date runDate = glSystem.getRunDate();
        //查询下次计算日
        Date nextAccrDate = glTaxRateDefines.get(0).getSurtaxNextAccrDate();
        //查询上次计算日
        Date lastAccrDate = glTaxRateDefines.get(0).getSurtaxLastAccrDate();
        // A missing next date stops the step with SERVICE0004 before any history is built or any
        // post is written.
        if (BusiUtil.isNull(nextAccrDate)) {
            throw Exceptions.createException("SERVICE0004");
        }
        // The two dates are checked separately, so one run can take both paths. If both dates
        // equal the run date, posting, reversal and date advance all happen in that order. If
        // neither matches, exe does nothing.
        if (BusiUtil.isEquals(nextAccrDate, runDate) || BusiUtil.isEquals(lastAccrDate, runDate)) {
            //下次计算日是执行日期 或者 上次计算日
            // 找出所有的GL_VAT_CALC_HIST表（消费税）数据
            List<GlVatCalcHist> glVatCalcHists = addAccrPostCommon.calAllTaxHist(glSystem.getRunDate(), glTaxRateDefines.get(0).getSurtaxAccrFreq());
            if (BusiUtil.isEquals(nextAccrDate, runDate)) {
                //下次计算日==执行日期
                // 生成消费税会计流水
                genConTaxPost(glSystem, glVatCalcHists);
            }
            //通过执行日期和消费税明细计算附加税明细
            List<GlAdtAccrHist> glAdtAccrHists = addAccrPostCommon.calcAddTaxHist(runDate, glVatCalcHists);
            // The posts to reverse are fetched before genAddTaxPost runs, so the surtax posts
            // produced below are not in the list handed to reversalGlpost.
            if (BusiUtil.isEquals(lastAccrDate, runDate)) {
                // 找出上次计算日当天所有的会计流水记录
                List<GlPost> glPosts = addAccrPostCommon.getGlPostforAddAccr(runDate);
                //冲销所有的会计流水记录
                addAccrPostCommon.reversalGlpost(glPosts);
            }
            //生成附加税会计流水
            addAccrPostCommon.genAddTaxPost(runDate, glAdtAccrHists);
            //插入消费税明细表和附加税明细表
            addAccrPostCommon.insertDate(glVatCalcHists, glAdtAccrHists, runDate);
            // The next date is advanced only after history is inserted, so an exception raised
            // earlier leaves changeNextAccrDate uncalled and the next date unchanged.
            if (BusiUtil.isEquals(nextAccrDate, runDate)) {
                //更新计算间隔
                addAccrPostCommon.changeNextAccrDate(glSystem, glTaxRateDefines.get(0));
            }
        }
    }

    /**
     * 生成消费税会计流水
     */
    private void genConTaxPost(GlSystem glSystem, List<GlVatCalcHist> glVatCalcHists) {
        // Posting is all or nothing. If any record has a non-zero gjs sale amount, every record
        // gets a pair of posts, even a record whose own sale amount is zero. If none does, no
        // posts are written.
        boolean hasGjs = false;
        //存在销售额不为0的记录才生成会计流水
        for (GlVatCalcHist glVatCalcHist : glVatCalcHists) {
            if (BusiUtil.sign(glVatCalcHist.getGjsSaleAmount()) != 0) {
                hasGjs = true;
            }
        }
        if (!hasGjs) {
            return;
        }
        // The COT definition must exist and carry both account codes; otherwise SERVICE0024 or
        // SERVICE0005 is thrown before any post is built.
        GlTaxRateDefine glTaxrateDefine = getCotTaxrateDefine();
        //找出消费税相关会计科目
        String taxExpGlCode = glTaxrateDefine.getTaxExpGlCode();
        String taxPayableGlCode = glTaxrateDefine.getTaxPayableGlCode();
        if (BusiUtil.isNull(taxExpGlCode) || BusiUtil.isNull(taxPayableGlCode)) {
            throw Exceptions.createException("SERVICE0005");
        }
        List<GlPost> glPostList = new ArrayList<GlPost>();
        // Each code is resolved once into a subject code and a sequence number; a blank sequence
        // number falls back to "1" below.
        TwoTuple<String, String> taxExpGlCodeAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(taxExpGlCode);
        TwoTuple<String, String> taxPayableGlCodeAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(taxPayableGlCode);
        //进行消费税借贷方向赋值
        for (GlVatCalcHist glVatCalcHist : glVatCalcHists) {
            GlPost drPost = new GlPost();
            GlPost crPost = new GlPost();
            String branch = glVatCalcHist.getBranch();
            Date postDate = glVatCalcHist.getPostDate();
            String narrative = "消费税";
            //币种
            drPost.setCcy("CNY");
            drPost.setBranch(branch);
            drPost.setClientNo(branchService.getInternalClient(branch));
            //会计期
            drPost.setPeriodNo(glSystem.getPeriodNo());
            drPost.setReference(glVatCalcHist.getReference());
            //源模块GL
            drPost.setSourceModule("GL");
            //源类型GL
            drPost.setSourceType("GL");
            drPost.setPostDate(postDate);
            drPost.setValueDate(postDate);
            //利润中心
            GlFmBranch glFmBranch = branchService.query(branch);
            // A branch with no profit center falls back to "99".
            drPost.setProfitCenter((String) BusiUtil.nvl(glFmBranch.getProfitCenter(), "99"));
            //撤销标志
            drPost.setReversal("N");
            //摘要
            drPost.setNarrative(narrative + "支出");
            //分录状态
            drPost.setStatus("O");
            drPost.setSystemId("GLS");
            //客户群(固定BOS001)
            drPost.setGroupClient("BOS001");
            drPost.setCompany(glVatCalcHist.getCompany());
            //取金额绝对值
            drPost.setAmount(BusiUtil.abs(glVatCalcHist.getAmountCot()));
            // The copy runs after the shared fields are set and before the direction-specific
            // ones, so the two posts differ only in indicator, narrative, account and sequence
            // number.
            BeanUtil.copy(drPost, crPost);
            //借方记消费税费用科目
            drPost.setCrDrInd("D");
            //贷方记消费税应缴科目
            crPost.setCrDrInd("C");
            crPost.setNarrative(narrative + "应缴");
            // Worked example: an AmountCot of 120 gives sign 1, so 120 is debited to the expense
            // account and credited to payable. An AmountCot of -50 takes the else branch, debiting
            // 50 to payable and crediting 50 to expense. Zero also takes the else branch.
            if (BusiUtil.sign(glVatCalcHist.getAmountCot()) == 1) {
                drPost.setGlCode(taxExpGlCodeAndSeqNo.first);
                drPost.setSeqNo(StringUtils.isBlank(taxExpGlCodeAndSeqNo.second) ? "1" : taxExpGlCodeAndSeqNo.second);
                crPost.setGlCode(taxPayableGlCodeAndSeqNo.first);
                crPost.setSeqNo(StringUtils.isBlank(taxPayableGlCodeAndSeqNo.second) ? "1" : taxPayableGlCodeAndSeqNo.second);
            } else {
                //负数费用科目在贷方 借方记消费税应缴科目
                drPost.setGlCode(taxPayableGlCodeAndSeqNo.first);
                drPost.setSeqNo(StringUtils.isBlank(taxPayableGlCodeAndSeqNo.second) ? "1" : taxPayableGlCodeAndSeqNo.second);
                crPost.setGlCode(taxExpGlCodeAndSeqNo.first);
                crPost.setSeqNo(StringUtils.isBlank(taxExpGlCodeAndSeqNo.second) ? "1" : taxExpGlCodeAndSeqNo.second);
            }
            glPostList.add(crPost);
            glPostList.add(drPost);
        }
        // 插入会计流水表
        if (BusiUtil.isNotNull(glPostList)) {
            // Posts get their index values from glIndexCommon before the batch insert.
            glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPostList));
        }
    }

    /**
     * 查询消费税的参数设置
     */
    private GlTaxRateDefine getCotTaxrateDefine() {
        // Looks up the definition for tax type COT with the selectByTaxType statement and throws
        // SERVICE0024 when none is found.
        GlTaxRateDefine glTaxRateDefine1 = new GlTaxRateDefine();
        //按消费税类型查询
        glTaxRateDefine1.setTaxType("COT");
        GlTaxRateDefine glTaxrateDefine = (GlTaxRateDefine) glTaxRateDefineDao.selectOne("selectByTaxType", glTaxRateDefine1);
        if (BusiUtil.isNull(glTaxrateDefine)) {
            throw Exceptions.createException("SERVICE0024", "COT");
        }
        return glTaxrateDefine;
    }
}
