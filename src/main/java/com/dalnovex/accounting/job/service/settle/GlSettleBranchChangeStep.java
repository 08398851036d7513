/*
 * Runs a batch step that moves general-ledger balances between branches for each row returned by
 * the branch-change repository. exe reads the run date and the red/blue indicator once, then for
 * each change row looks for accounts under the branch's settlement subjects and source branch.
 * Only if one is found, upFinancialChange loads the target branch's non-zero product balances,
 * transferGlProdBal turns each balance into an offsetting pair of postings, and createPostModel
 * fills in each posting. The postings of one change share one reference and are indexed and
 * batch-inserted, after which the change row is flagged Y.
 */
package com.dalnovex.accounting.job.service.settle;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlProdBal;
import com.dalnovex.accounting.dbmodel.GlSettleBranchChange;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.repository.GlSettleBranchChangeStepRepo;
import com.dalnovex.accounting.foreign.exchange.dao.GlBusiParamDao;
import com.dalnovex.accounting.manager.GlAcctManager;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.settle.dao.GlSettleRuleDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 *
 * <p>模块名称：总账系统管理模块</p>
 * <p>类名称：GlSettleBranchChangeStep</p>
 * <p>类描述：内部上下级汇差转账步长</p>
 */
@Service("glSettleBranchChangeStep")
public class GlSettleBranchChangeStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(GlSettleBranchChangeStep.class);

    /**
     * 事件类型
     */
    private static final String EVENT_TYPE = "TRF";

    /**
     * 交易类型
     */
    private static final String TRAN_TYPE = "TRF";

    @Resource
    private GlSettleBranchChangeStepRepo glSettleBranchChangeStepRepo;
    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private GlAcctManager glAcctManager;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlBusiParamDao glBusiParamDao;
    @Resource
    private GlProdBalDao glProdBalDao;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private GlSettleRuleDao glSettleRuleDao;

    /**
     * 内部上下级汇差转账
     * @param normalStepContext
     */
    @Override
    public void exe(NormalStepContext normalStepContext) {
        // Read once before the loop, so every posting of this run carries the same run date and is
        // built under the same red/blue indicator.
        GlSystem glSystem = glSystemDao.getDate();
        String redBlueInd = glBusiParamDao.getRedBlueInd();
        List<GlSettleBranchChange> branchChangeList = glSettleBranchChangeStepRepo.getBranchChangeAll();
        // With no change rows the step returns at once and writes nothing.
        if (BusiUtil.isNull(branchChangeList)) {
            log.info("GL_SETTLE_BRANCH_CHANGE中不存在数据");
            return;
        }
        for (GlSettleBranchChange change : branchChangeList) {
            String branch = change.getBranch();
            //根据机构查询科目信息
            List<String> settleSubjectList = this.glSettleRuleDao.selectGlSettleRule(branch);
            // Becomes true as soon as any subject returns at least one account for the branch and
            // source branch; only then are balances transferred for this change.
            boolean hasAcct = false;
            for (String glCode : settleSubjectList) {
                List<GlAcct> glAcctList = this.glAcctDao.selectGlAcctList(glCode, change.getBranch(), change.getSettleBranchSource());
                for (GlAcct glAcctUp : glAcctList) {
                    hasAcct = true;
                    glAcctUp.setBranch(change.getSettleBranchTarget());
                    glAcctUp.setClientNo(change.getBranch());
                    if (BusiUtil.isNull(glAcctUp)) {
                        //上级总账户不存在，先开户
                        GlAcct upGlAcct = this.glAcctDao.selectAcctWithSystem(change.getSettleBranchTarget(), "CNY",
                                change.getBranch(), glCode, "99", "1", "DALNOVEX", "BOS001", "CL");
                        this.glAcctManager.openGlAcct(upGlAcct, "EOD_JOB");
                    }
                }
            }
            // When no account matched, no postings are written, but the row is still flagged Y
            // below.
            if (hasAcct) {
                List<GlPost> finalGlPostList = new ArrayList<>();
                //存放上级账务表更
                List<GlPost> postList = upFinancialChange(change, glSystem, redBlueInd);
                finalGlPostList.addAll(postList);
                if (BusiUtil.isNotNull(finalGlPostList)) {
                    // The postings get their index fields from glIndexCommon before the batch
                    // insert.
                    int i = glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(finalGlPostList));
                    // A result that BusiUtil.isNull judges empty throws SETTLE0030, which leaves
                    // the loop before the flag update, so this change row is not marked Y.
                    if (BusiUtil.isNull(i)) {
                        throw Exceptions.createException("SETTLE0030");
                    }
                }
            }
            // Writes the branch read at the start of this iteration back onto the row, together
            // with flag Y, before the row is updated.
            change.setBranch(branch);
            change.setPetFlag("Y");
            //更新gl_settle_branch_change表中的标志为Y
            this.glSettleBranchChangeStepRepo.updateSettleBranchChange(change);
        }
    }


        /**
         * 存放上级账务表更
         * @param change
         * @param glSystem
         * @param redBlueInd
         */
        public List<GlPost> upFinancialChange (GlSettleBranchChange change, GlSystem
        glSystem, String redBlueInd){
            log.info ("开始进行存放上级账务表更");
            //对gl_prod_bal进行查询该机构的全部科目信息
            Map<String,Object> param = new HashMap<>();
            // Balances are selected by the target branch alone through the mapper statement named
            // selectList, with no currency or subject filter at this point.
            param.put("branch",change.getSettleBranchTarget());
            List<GlProdBal> glProdBalList = this.glProdBalDao.selectList("selectList",param);
            // An empty result is only logged, and processing goes on to the filter below.
            if(BusiUtil.isNullAll(glProdBalList)){
                log.info("GL_PROD_BAL中不存在机构为["+change.getSettleBranchTarget()+"]的数据");
            }
            // Keeps only non-zero balances, so a target branch whose balances are all zero yields
            // no postings and exe inserts nothing.
            glProdBalList = glProdBalList.stream().filter(e -> e.getActualBal().compareTo(BigDecimal.ZERO) != 0).collect(Collectors.toList());
            if(BusiUtil.isNullAll(glProdBalList)){
                log.info("GL_PROD_BAL中存在金额为0的数据");
            }
            // One reference per change, built from the run date, ties together both legs of every
            // pair made for this change.
            String reference = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));
            List<GlPost> glPostList = transferGlProdBal(reference, glSystem, change, glProdBalList, redBlueInd);
           return glPostList;
        }
        /**
         * 装配上级信息更改
         * @param reference
         * @param glSystem
         * @param change
         * @param glProdBalList
         * @param redBlueInd
         */
        public List<GlPost> transferGlProdBal (String reference, GlSystem glSystem, GlSettleBranchChange change,
        List < GlProdBal > glProdBalList, String redBlueInd){
            // Each non-zero balance adds two postings in order: the out leg on the target branch
            // with the change's branch as client, then the in leg on the change's branch with the
            // source branch as client. Both legs carry the same amount on opposite sides.
            List<GlPost> finalList = new ArrayList<>();
            for (GlProdBal glProdBal : glProdBalList) {
                // Zero balances are skipped again here because this public method can be called
                // with a list that has not been filtered.
                if (glProdBal.getActualBal().compareTo(BigDecimal.ZERO) == 0) {
                    // 账户余额为零不做处理;
                    continue;
                }
                // 借贷标识
                String crDrIndOut = null;
                String crDrIndIn = null;
                // 汇差金额
                BigDecimal amount = null;
                // Under indicator B the amount is the absolute balance and the target leg takes
                // the side opposite the balance. For example, a balance of 150 gives a credit of
                // 150 on the target and a debit of 150 on the branch, while -80 gives a debit of
                // 80 on the target and a credit of 80 on the branch.
                if (BusiUtil.isEquals(redBlueInd, "B")) {
                    // 蓝字
                    if (glProdBal.getActualBal().compareTo(BigDecimal.ZERO) > 0) {
                        // 大于0为借，差额贷方轧平
                        crDrIndOut = "C";
                        crDrIndIn = "D";
                    } else {
                        // 小于0为贷，差额借方轧平
                        crDrIndOut = "D";
                        crDrIndIn = "C";
                    }
                    amount = glProdBal.getActualBal().abs();
                } else {
                    // 红字
                    if (glProdBal.getActualBal().compareTo(BigDecimal.ZERO) > 0) {
                        // 大于0为借，差额贷方轧平
                        crDrIndOut = "D";
                        crDrIndIn = "C";
                    } else {
                        // 小于0为贷，差额借方轧平
                        crDrIndOut = "C";
                        crDrIndIn = "D";
                    }
                    // Any indicator other than B takes this path. The target leg keeps the
                    // balance's own side and the amount is negated. For example, a balance of 150
                    // gives a debit of -150 on the target and a credit of -150 on the branch,
                    // while -80 gives a credit of -80 on the target and a debit of -80 on the
                    // branch.
                    amount = glProdBal.getActualBal().abs().negate();
                }

                //支出方账户的GlPost数据
                finalList.add(createPostModel(change.getSettleBranchTarget(), change.getBranch(), crDrIndOut, reference, amount, glSystem, glProdBal));
                //收入方账户的GlPost数据
                finalList.add(createPostModel(change.getBranch(), change.getSettleBranchSource(), crDrIndIn, reference, amount, glSystem, glProdBal));
            }
            // An empty input list yields an empty result.
            return finalList;
        }

        /**
         * 信息装配
         *
         * @param branch
         * @param clientNo
         * @param crDrInd
         * @param reference
         * @param tranAmt
         * @param glSystem
         * @param model
         * @return
         */
        public GlPost createPostModel (String branch, String clientNo, String crDrInd, String reference, BigDecimal
        tranAmt, GlSystem glSystem, GlProdBal model){
            // Currency, subject, sequence number, product type, profit centre, system, marketing
            // product, business product and company are copied from the balance row. As a result,
            // the two legs of a pair differ only in branch, client and side.
            GlPost glPost = new GlPost();
            glPost.setEventType(EVENT_TYPE);
            glPost.setReference(reference);
            glPost.setTranType(TRAN_TYPE);
            glPost.setCcy(model.getCcy());
            // 支出或收入机构
            glPost.setBranch(branch);
            // 交易客户
            glPost.setClientNo(clientNo);
            glPost.setGlCode(model.getGlCode());
            glPost.setAmount(tranAmt);
            glPost.setCrDrInd(crDrInd);
            glPost.setSeqNo(model.getSeqNo());
            glPost.setProdType(model.getProdType());
            glPost.setProfitCenter(model.getProfitCenter());
            glPost.setSourceModule("GL");
            glPost.setSourceType("GL");
            // Post and value dates both take the batch run date, while the transaction timestamp
            // below takes the current time.
            glPost.setPostDate(glSystem.getRunDate());
            glPost.setValueDate(glSystem.getRunDate());
            glPost.setReversal("N");
            glPost.setStatus("O");
            glPost.setSystemId(model.getSystemId());
            glPost.setMarketingProd(model.getMarketingProd());
            glPost.setBusiProd(model.getBusiProd());
            glPost.setCompany(model.getCompany());
            glPost.setGroupClient("BOS001");
            glPost.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            return glPost;
        }

}
