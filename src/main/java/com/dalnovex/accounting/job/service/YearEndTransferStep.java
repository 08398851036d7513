/*
 * Closes profit-and-loss balances into the retained-earnings account as a year-end batch step, and
 * does so only when the run date is the last day of its year. It builds one offsetting post per
 * account from the live actual balance. It then builds one net post per branch-and-currency group
 * against the retained-earnings subject that the standard-account service resolves. It inserts all
 * the posts in a single batch. A private helper turns one post into a pair: a reversal on the same
 * account and a post to another supplied subject.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.fm.api.IFmBaseStor;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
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

@Service("yearEndTransferStep")
public class YearEndTransferStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(YearEndTransferStep.class);

    /**
     * Concatenated with a Date, so the channel sequence number is this text directly followed by
     * Date.toString() of the run date, with no separator.
     */
    public static final String YEAR_END_TRANSFER = "YEAR END TRANSFER";

    @Resource
    private GlAcctDao glAcctDao;

    @Resource
    private GlPostDao glPostDao;

    @Resource
    private IFmBaseStor fmBaseStor;

    @Resource
    private GlStor glStor;

    @Resource
    private GlIndexCommon glIndexCommon;

    @Resource
    private IGlStandardAcctService iGlStandardAcctService;

    @Resource
    private BranchService branchService;

    @Override
    public void exe(NormalStepContext batchContext) {
        // The run date and period number read here stamp every post, so all posts of one run share
        // the same post date, value date and period.
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        Date yearLastDate = DateUtils.getYearLastDate(runDate);
        // 非年末执行年终结转 直接跳过
        if (BusiUtil.isNotEquals(runDate, yearLastDate)) {
            // Returning before any DAO call means no posts are built or inserted on any other day.
            return;
        }
        // 生成损益类轧差的余额(依据实时的账户余额 并非当前运行日期的累计余额)借方为负 贷方为正---单科目冲抵
        List<GlPost> glPosts = new ArrayList<GlPost>();
        // One reference prefix per run; each post appends its branch and currency, so the account
        // offsets and the retained-earnings post of the same branch and currency share one
        // reference.
        String referenceNo = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));
        List<GlAcct> glAccts = glAcctDao.selectAcctsIEGl();
        if (BusiUtil.isNotNull(glAccts)) {
            for (GlAcct acct : glAccts) {
                // Only a negative balance gives a debit post and only a positive balance gives a
                // credit post, so a zero balance yields no post.
                if (acct.getActualBal().compareTo(BigDecimal.ZERO) < 0) {
                    // 损益类科目轧差 借方冲销
                    GlPost glPost = new GlPost();
                    glPost.setCcy(acct.getCcy());
                    glPost.setBranch(acct.getBranch());
                    glPost.setReversal("N");
                    glPost.setProfitCenter(acct.getProfitCenter());
                    glPost.setClientNo(acct.getClientNo());
                    glPost.setGlCode(acct.getGlCode());
                    glPost.setSourceModule("GL");
                    glPost.setSourceType("RE");
                    glPost.setStatus("O");
                    glPost.setBalanceDealFlag("N");
                    // Copying the account's sequence number keeps the offset on the exact account
                    // whose balance is being cleared.
                    glPost.setSeqNo(acct.getSeqNo());
                    glPost.setPostDate(runDate);
                    glPost.setValueDate(runDate);
                    glPost.setPeriodNo(glSystem.getPeriodNo());
                    // One branch lookup per account post, used to fill in the company.
                    glPost.setCompany(branchService.query(glPost.getBranch()).getCompany());
                    glPost.setSystemId(acct.getSystemId());
                    glPost.setGroupClient(acct.getGroupClient());
                    // Worked case: an actual balance of -250.00 yields a "D" post of 250.00 with
                    // transaction type YSDR.
                    glPost.setCrDrInd("D");
                    glPost.setChannelSeqNo(YEAR_END_TRANSFER + runDate);
                    glPost.setTranType("YSDR");
                    glPost.setReference(referenceNo + acct.getBranch() + acct.getCcy());
                    // The amount is always the absolute value; direction is carried only by the
                    // credit/debit indicator.
                    glPost.setAmount(BusiUtil.abs(acct.getActualBal()));
                    glPost.setNarrative("年终损益结转-单科目冲抵");
                    glPost.setZzxTaxFlag("N");
                    glPosts.add(glPost);
                } else if (acct.getActualBal().compareTo(BigDecimal.ZERO) > 0) {
                    // 损益类科目轧差 贷方冲销
                    GlPost glPost = new GlPost();
                    glPost.setCcy(acct.getCcy());
                    glPost.setBranch(acct.getBranch());
                    glPost.setReversal("N");
                    glPost.setProfitCenter(acct.getProfitCenter());
                    glPost.setClientNo(acct.getClientNo());
                    glPost.setGlCode(acct.getGlCode());
                    glPost.setSourceModule("GL");
                    glPost.setSourceType("RE");
                    glPost.setStatus("O");
                    glPost.setBalanceDealFlag("N");
                    glPost.setSeqNo(acct.getSeqNo());
                    glPost.setPostDate(runDate);
                    glPost.setValueDate(runDate);
                    glPost.setPeriodNo(glSystem.getPeriodNo());
                    glPost.setCompany(branchService.query(glPost.getBranch()).getCompany());
                    glPost.setSystemId(acct.getSystemId());
                    glPost.setGroupClient(acct.getGroupClient());
                    // Worked case: an actual balance of 300.00 yields a "C" post of 300.00 with
                    // transaction type YSCR.
                    glPost.setCrDrInd("C");
                    glPost.setChannelSeqNo(YEAR_END_TRANSFER + runDate);
                    glPost.setTranType("YSCR");
                    glPost.setReference(referenceNo + acct.getBranch() + acct.getCcy());
                    glPost.setAmount(BusiUtil.abs(acct.getActualBal()));
                    glPost.setNarrative("年终损益结转-单科目冲抵");
                    glPost.setZzxTaxFlag("N");
                    glPosts.add(glPost);
                }
            }
        }

        // 按照机构、币种分组后 轧差 余额转结转至未分配利润
        List<GlAcct> glAcctsByOrgAndCcy = glAcctDao.selectAcctsIEByOrgAndCcy();
        if (BusiUtil.isNotNull(glAcctsByOrgAndCcy)) {
            log.info("年终结转JOB，查询按机构、币种汇总数量。。{}", glAcctsByOrgAndCcy.size());
            // Fallback sequence number, used only when the standard-account service returns a
            // blank one for the retained-earnings subject.
            String seqNo = "1";
            for (GlAcct glAcct : glAcctsByOrgAndCcy) {
                GlPost glPost = new GlPost();
                glPost.setCcy(glAcct.getCcy());
                glPost.setBranch(glAcct.getBranch());
                glPost.setReversal("N");
                glPost.setProfitCenter(glAcct.getProfitCenter());
                // A grouped row stands for many accounts, so the client is the branch's internal
                // client rather than any one account's client.
                glPost.setClientNo(branchService.getInternalClient(glAcct.getBranch()));
                glPost.setSourceModule("GL");
                glPost.setSourceType("RE");
                glPost.setStatus("O");
                glPost.setBalanceDealFlag("N");
                glPost.setPostDate(runDate);
                glPost.setValueDate(runDate);
                glPost.setPeriodNo(glSystem.getPeriodNo());
                glPost.setNarrative("年终损益结转-结转本年利润");
                glPost.setPeriodNo(glSystem.getPeriodNo());
                glPost.setCompany(branchService.query(glPost.getBranch()).getCompany());
                glPost.setSystemId(glAcct.getSystemId());
                glPost.setGroupClient(glAcct.getGroupClient());
                glPost.setChannelSeqNo(YEAR_END_TRANSFER + runDate);
                // 留存收益 科目获取
                String retainEarnings = glSystem.getRetainEarnings();
                // The tuple's first element becomes the GL code and its second element the
                // sequence number.
                TwoTuple<String, String> subjectCodAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(retainEarnings);
                glPost.setGlCode(subjectCodAndSeqNo.first);
                glPost.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? seqNo : subjectCodAndSeqNo.second);
                // The direction is the opposite of the account-level rule above. A group net of
                // -250.00 gives "C" 250.00 to retained earnings, while its accounts got debit
                // posts, so the group post balances them.
                if (glAcct.getActualBal().compareTo(BigDecimal.ZERO) < 0) {
                    // 损益类科目轧差 贷方冲销
                    glPost.setCrDrInd("C");
                    glPost.setTranType("YSCR");
                    glPost.setReference(referenceNo + glAcct.getBranch() + glAcct.getCcy());
                    glPost.setAmount(BusiUtil.abs(glAcct.getActualBal()));
                } else if (glAcct.getActualBal().compareTo(BigDecimal.ZERO) > 0) {
                    // 损益类科目轧差 借方冲销
                    glPost.setCrDrInd("D");
                    glPost.setTranType("YSDR");
                    glPost.setReference(referenceNo + glAcct.getBranch() + glAcct.getCcy());
                    glPost.setAmount(BusiUtil.abs(glAcct.getActualBal()));
                } else {
                    // A zero net skips the add, so the partly filled post for that group is
                    // discarded.
                    continue;
                }
                glPosts.add(glPost);
            }
        }
        // Account offsets come first in the list, then group posts. Both go through
        // glIndexCommon.addGlPostIndex and are inserted in one call, which runs even if both
        // queries returned nothing.
        glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPosts));
    }

    /**
     * 分录生成 1 将本年利润结转至未分配利润（本年利润分配在未分配利润）2 将利润分配轧差 转入未分配利润
     */
    private void genYearEarningsGlPost(GlPost glPost, List<GlPost> finalList, String periodNo, String yearEarnings) {
        // The first post copies the source post's account fields and amount but takes the opposite
        // direction, reversing it on the same GL code and sequence number.
        GlPost revalGlPost = new GlPost();
        revalGlPost.setCcy(glPost.getCcy());
        revalGlPost.setBranch(glPost.getBranch());
        revalGlPost.setClientNo(glPost.getClientNo());
        revalGlPost.setGlCode(glPost.getGlCode());
        revalGlPost.setSeqNo(glPost.getSeqNo());
        revalGlPost.setProfitCenter(glPost.getProfitCenter());
        revalGlPost.setSourceModule(glPost.getSourceModule());
        revalGlPost.setSourceType(glPost.getSourceType());
        revalGlPost.setPostDate(glPost.getPostDate());
        revalGlPost.setValueDate(glPost.getValueDate());
        revalGlPost.setStatus(glPost.getStatus());
        // Only an indicator exactly equal to "D" becomes "C"; any other value, "C" included,
        // becomes "D".
        String crDrInd = BusiUtil.isEquals(glPost.getCrDrInd(), "D") ? "C" : "D";
        revalGlPost.setAmount(glPost.getAmount());
        // 分录方向冲销
        revalGlPost.setCrDrInd(crDrInd);
        revalGlPost.setReversal(glPost.getReversal());
        revalGlPost.setPeriodNo(periodNo);
        // The company comes from the branch lookup rather than from the source post.
        revalGlPost.setCompany(branchService.query(revalGlPost.getBranch()).getCompany());
        revalGlPost.setSystemId(glPost.getSystemId());
        revalGlPost.setReference(glPost.getReference());
        revalGlPost.setNarrative("年终损益结转-冲销本年利润");
        revalGlPost.setGroupClient(glPost.getGroupClient());
        finalList.add(revalGlPost);

        // The second post keeps the source post's direction and amount and moves it onto the
        // subject resolved from yearEarnings. Paired with the reversal above, it nets to zero
        // across the two entries.
        GlPost yearGlPost = new GlPost();
        yearGlPost.setCcy(glPost.getCcy());
        yearGlPost.setBranch(glPost.getBranch());
        yearGlPost.setClientNo(glPost.getClientNo());
        yearGlPost.setProfitCenter(glPost.getProfitCenter());
        yearGlPost.setSourceModule(glPost.getSourceModule());
        yearGlPost.setSourceType(glPost.getSourceType());
        yearGlPost.setPostDate(glPost.getPostDate());
        yearGlPost.setValueDate(glPost.getValueDate());
        yearGlPost.setStatus(glPost.getStatus());
        yearGlPost.setCrDrInd(glPost.getCrDrInd());
        yearGlPost.setAmount(glPost.getAmount());
        yearGlPost.setReversal(glPost.getReversal());
        yearGlPost.setPeriodNo(periodNo);
        yearGlPost.setCompany(branchService.query(yearGlPost.getBranch()).getCompany());
        yearGlPost.setSystemId(glPost.getSystemId());
        yearGlPost.setReference(glPost.getReference());
        yearGlPost.setNarrative("年终损益结转-结转未分配利润");
        yearGlPost.setGroupClient(glPost.getGroupClient());

        TwoTuple<String, String> subjectCodAndSeqNo = iGlStandardAcctService.findSubjectCodAndSeqNo(yearEarnings);
        yearGlPost.setGlCode(subjectCodAndSeqNo.first);
        // When the service returns a blank sequence number, the source post's sequence number is
        // reused.
        yearGlPost.setSeqNo(StringUtils.isBlank(subjectCodAndSeqNo.second) ? glPost.getSeqNo() : subjectCodAndSeqNo.second);
        finalList.add(yearGlPost);
    }
}
