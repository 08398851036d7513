/*
 * Merges an old branch's general-ledger balances into a new branch as a batch step, driven by
 * GL_BRANCH_CHANGE rows due on the next run date. exe loads the pending rows, commits an
 * in-progress mark on each, and routes each row by change type. branchChangeByBranch moves every
 * non-zero balance outside the settlement subjects, while branchChangeByProd moves one product's
 * balances and also merges the old branch's tax and accrual rows into the new branch. Both paths
 * build paired out and in posts, add settlement entries, then mark the row done and the old branch
 * unusable. exe inserts the posts from all rows in one batch at the end.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlAdtAccrHist;
import com.dalnovex.accounting.dbmodel.GlBranchChange;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlProdBal;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlTaxSubject;
import com.dalnovex.accounting.engine.dao.impl.GlAdtAccrHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlBranchChangeDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlTaxSubjectDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.foreign.exchange.dao.GlBusiParamDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.settle.api.SettleFacade;
import com.dalnovex.accounting.settle.repository.SettleRepository;
import com.dalnovex.accounting.standardacct.inter.IGlStandardAcctService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;
import com.dalnovex.comet.commons.utils.BeanUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * <p>开户机构存在账户时，进行撤并，使用GL_BRANCH_CHANGE表进行处理。</p>
 */
@Service("acBranchChangeByBranchStep")
public class AcBranchChangeByBranchStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(AcBranchChangeByBranchStep.class);

    /**
     * Event type stamped on every post built by createPostModel; summary posts in
     * insertMbSettleInfo copy it from the first post of their group.
     */
    private static final String EVENT_TYPE = "TRF";

    private static final String TRAN_TYPE = "TRF";

    /**
     * PROD and BRANCH are the branchChangeType values exe dispatches on. A row of any other type
     * yields no posts and keeps petFlag R, because only the two handlers call
     * updateBranchChangeStatus.
     */
    private static final String PROD = "prod";

    private static final String BRANCH = "branch";

    @Resource
    private GlBranchChangeDao glBranchChangeDao;

    @Resource
    private GlPostDao glPostDao;

    @Resource
    private GlSystemDao glSystemDao;

    @Resource
    private GlProdBalDao glProdBalDao;

    /**
     * Supplies the raw settlement subject pairs that exe converts and that branchChangeByBranch
     * excludes from migration.
     */
    @Resource
    private SettleRepository settleRepository;

    @Resource
    private GlIndexCommon glIndexCommon;

    @Resource
    private SettleFacade settleFacade;

    /**
     * Converts each raw settlement pair into the subject code and sequence number that GL_PROD_BAL
     * rows carry.
     */
    @Resource
    private IGlStandardAcctService standardAcctService;

    @Resource
    private BranchService branchService;

    /**
     * Supplies the red/blue indicator. It is read once per run and decides the sign and
     * debit/credit direction in transferGlProdBal.
     */
    @Resource
    private GlBusiParamDao glBusiParamDao;

    /**
     * Used only to commit each change row's R mark in a separate transaction.
     */
    @Resource
    private PlatformTransactionManager transactionManager;

    /**
     * The tax subject and accrual history DAOs are used only by the product path, which moves
     * those rows to the new branch.
     */
    @Resource
    private GlTaxSubjectDao glTaxSubjectDao;

    @Resource
    private GlAdtAccrHistDao glAdtAccrHistDao;
    /**
     * 批量运行逻辑
     *
     * @param batchContext 批量上下文信息
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        log.info("开始机构撤并Step。。。");
        // 获取系统日期
        GlSystem glSystem = glSystemDao.getDate();
        // The query gets the next run date and petFlag N, the unprocessed state that this step
        // later moves to R and then Y.
        Map<String, Object> queryParam = new HashMap<>();
        queryParam.put("effectDate", glSystem.getNextRunDate());
        queryParam.put("petFlag", "N");
        // 查询GL_BRANCH_CHANGE中待处理的数据
        List<GlBranchChange> glBranchChangeList = glBranchChangeDao.selectList("selectByDate",queryParam);
        if (BusiUtil.isNotNull(glBranchChangeList)) {
            // Rows whose adjustFlag is Y are excluded and are left untouched by this step.
            glBranchChangeList = glBranchChangeList.stream().filter(e -> BusiUtil.isNotEquals(e.getAdjustFlag(),"Y")).collect(Collectors.toList());
        }
        if (BusiUtil.isNull(glBranchChangeList)) {
            log.info("GL_BRANCH_CHANGE中不存在未处理数据");
            return;
        }
        // 获取SETTLE_SUBJECT中的清算总账+序号
        List<String> settleSubject = new ArrayList<>();
        // Each non-null entry is a comma-joined pair. Both parts go through the standard account
        // service and are rejoined as "code,seq", the same format branchChangeByBranch builds from
        // glCode and seqNo when it tests membership.
        List<String> settleSubjectList = settleRepository.listSettleSubjectSeqno();
        for (String item : settleSubjectList) {
            if (Objects.isNull(item)) {
                continue;
            }
            String[] items = item.split(",");
            TwoTuple<String, String> twoTuple = standardAcctService.findSubjectCodAndSeqNo(items[0], items[1]);
            settleSubject.add(twoTuple.first + "," + twoTuple.second);
        }
        // 获取红蓝字标识
        String redBlueInd = glBusiParamDao.getRedBlueInd();

        List<GlPost> finalGlPostList = new ArrayList<>();
        for (GlBranchChange glBranchChange : glBranchChangeList) {
            List<GlPost> glPostList = new ArrayList<>();
            Map<String, Object> params = new HashMap<>();
            params.put("amendSeqNo",glBranchChange.getAmendSeqNo());
            params.put("petFlag","R");
            // 在事务中修改批处理状态
            TransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            TransactionStatus transactionStatus = transactionManager.getTransaction(definition);
            try {
                glBranchChangeDao.updateByPrimaryKey(params);
                transactionManager.commit(transactionStatus);
            } catch (Exception e) {
                if (!transactionStatus.isCompleted()) {
                    transactionManager.rollback(transactionStatus);
                }
                throw e;
            }
            // glPostList starts empty, so an unrecognised change type adds nothing to the final
            // batch.
            if (BusiUtil.isEquals(BRANCH, glBranchChange.getBranchChangeType())) {
                glPostList = branchChangeByBranch(glBranchChange,glSystem,settleSubject,redBlueInd);
            } else if (BusiUtil.isEquals(PROD, glBranchChange.getBranchChangeType())) {
                glPostList = branchChangeByProd(glBranchChange,glSystem,redBlueInd);
            }
            finalGlPostList.addAll(glPostList);
        }
        // Posts for every change row are indexed and inserted together after the loop. The rows' Y
        // status and branch flag were already updated inside the handlers.
        if (BusiUtil.isNotNull(finalGlPostList)) {
            glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(finalGlPostList));
        }
    }
    /**
     * <p>按产品进行撤并，获取GL_PROD_BAL中的数据</p>
     * @param glBranchChange
     * @param glSystem
     * @param redBlueInd
     * @return java.util.List<com.dalnovex.accounting.dbmodel.GlPost>
     */
    private List<GlPost> branchChangeByProd(GlBranchChange glBranchChange, GlSystem glSystem, String redBlueInd) {
        log.info("开始进行撤并交易类型为[PROD]产品迁移时的处理");
        // 获取产品余额，金额不为0
        List<GlProdBal> glProdBalList = glProdBalDao.getProdBalByProd(glBranchChange.getOldBranch(),
                glBranchChange.getSystemId(),glBranchChange.getProdType());
        if (BusiUtil.isNullAll(glProdBalList)) {
            log.info("GL_PROD_BAL中不存在机构为[" + glBranchChange.getOldBranch() + "]，系统ID为[" + glBranchChange.getSystemId() + "]，业务产品为[" + glBranchChange.getProdType() + "]的数据");
        }
        // Zero balances have nothing to move and produce no posts.
        glProdBalList = glProdBalList.stream().filter(e -> e.getActualBal().compareTo(BigDecimal.ZERO) != 0).collect(Collectors.toList());
        if (BusiUtil.isNullAll(glProdBalList)) {
            log.info("GL_PROD_BAL中不存在金额不为0的数据");
        }

        // 将需要撤并的数据转换为账务入帐的数据
        String reference = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));
        List<GlPost> glPostList = transferGlProdBal(reference,glSystem,glBranchChange,glProdBalList,redBlueInd);

        // 汇总生成清算分录
        glPostList = insertMbSettleInfo(reference,glSystem,glBranchChange,glPostList);

        // 处理税款表
        List<GlTaxSubject> newGlTaxSubjects = new ArrayList<>();
        List<GlTaxSubject> updateGlTaxSubjects = new ArrayList<>();
        // The query object carries only the old branch, so every tax row of that branch is moved,
        // not only rows of the change's product type.
        GlTaxSubject glTaxSubject = new GlTaxSubject();
        glTaxSubject.setBranch(glBranchChange.getOldBranch());
        // 查询旧机构的税款数据
        List<GlTaxSubject> glTaxSubjects = glTaxSubjectDao.selectList(glTaxSubject);
        for (GlTaxSubject taxSubject : glTaxSubjects) {
            GlTaxSubject newTaxSubject = new GlTaxSubject();
            // A matching new-branch row has the same currency, company, client, product type and
            // base account as the old row.
            newTaxSubject.setBranch(glBranchChange.getNewBranch());
            newTaxSubject.setCcy(taxSubject.getCcy());
            newTaxSubject.setCompany(taxSubject.getCompany());
            newTaxSubject.setClientNo(taxSubject.getClientNo());
            newTaxSubject.setProdType(taxSubject.getProdType());
            newTaxSubject.setBaseAcctNo(taxSubject.getBaseAcctNo());
            GlTaxSubject newGlTaxSubject = glTaxSubjectDao.selectOne(newTaxSubject);
            // 新表为空，拷贝原有数据
            if (BusiUtil.isNull(newGlTaxSubject)) {
                // With no match, the whole old row is copied under the new branch with a fresh
                // timestamp and queued for insert.
                GlTaxSubject newSubject = new GlTaxSubject();
                BeanUtil.copy(taxSubject,newSubject);
                newSubject.setBranch(glBranchChange.getNewBranch());
                newSubject.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                newGlTaxSubjects.add(newSubject);
                continue;
            }
            // 新表不为空，累加金额字段，并放入更新list中
            newGlTaxSubject.setFyjInIncome(newGlTaxSubject.getFyjInIncome().add(taxSubject.getFyjInIncome()));
            newGlTaxSubject.setFyjOutIncome(newGlTaxSubject.getFyjOutIncome().add(taxSubject.getFyjOutIncome()));
            newGlTaxSubject.setOverRecAmount(newGlTaxSubject.getOverRecAmount().add(taxSubject.getOverRecAmount()));
            newGlTaxSubject.setPreTaxAmt(newGlTaxSubject.getPreTaxAmt().add(taxSubject.getPreTaxAmt()));
            updateGlTaxSubjects.add(newGlTaxSubject);
        }
        // Inserts and updates run only after every old row has been matched. The old-branch rows
        // fetched above are then deleted, so their amounts now live only under the new branch.
        if (BusiUtil.isNotNull(newGlTaxSubjects)) {
            glTaxSubjectDao.insertAddBatch(newGlTaxSubjects);
        }
        if (BusiUtil.isNotNull(updateGlTaxSubjects)) {
            glTaxSubjectDao.updateAddBatch("updateAmtByPk",updateGlTaxSubjects);
        }
        // 删除旧数据
        glTaxSubjectDao.deleteAddBatch("deleteByBranch",glTaxSubjects);

        // 处理预提税款表
        List<GlAdtAccrHist> insertHist = new ArrayList<>();
        List<GlAdtAccrHist> updateHist = new ArrayList<>();
        GlAdtAccrHist glAdtAccrHist = new GlAdtAccrHist();
        glAdtAccrHist.setBranch(glBranchChange.getOldBranch());
        List<GlAdtAccrHist> glAdtAccrHists = glAdtAccrHistDao.selectList(glAdtAccrHist);
        for (GlAdtAccrHist adtAccrHist : glAdtAccrHists) {
            // Accrual rows match on new branch, post date and tax type, then are copied or summed
            // the same way as the tax rows.
            GlAdtAccrHist newAdtAccrHist = new GlAdtAccrHist();
            newAdtAccrHist.setBranch(glBranchChange.getNewBranch());
            newAdtAccrHist.setPostDate(adtAccrHist.getPostDate());
            newAdtAccrHist.setAdtTaxType(adtAccrHist.getAdtTaxType());
            GlAdtAccrHist newGlAdtAccrHist = glAdtAccrHistDao.selectOne(newAdtAccrHist);
            // 新表为空，拷贝原有数据
            if (BusiUtil.isNull(newGlAdtAccrHist)) {
                GlAdtAccrHist newHist = new GlAdtAccrHist();
                BeanUtil.copy(adtAccrHist,newHist);
                newHist.setBranch(glBranchChange.getNewBranch());
                newHist.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
                insertHist.add(newHist);
                continue;
            }
            // 新表不为空，累加金额字段，并放入更新list中
            newGlAdtAccrHist.setAmountAdt(newGlAdtAccrHist.getAmountAdt().add(adtAccrHist.getAmountAdt()));
            newGlAdtAccrHist.setAmountCot(newGlAdtAccrHist.getAmountCot().add(adtAccrHist.getAmountCot()));
            newGlAdtAccrHist.setAmountTfs(newGlAdtAccrHist.getAmountTfs().add(adtAccrHist.getAmountTfs()));
            newGlAdtAccrHist.setAmountVat(newGlAdtAccrHist.getAmountVat().add(adtAccrHist.getAmountVat()));
            updateHist.add(newGlAdtAccrHist);
        }
        if (BusiUtil.isNotNull(insertHist)) {
            glAdtAccrHistDao.insertAddBatch(insertHist);
        }
        if (BusiUtil.isNotNull(updateHist)) {
            glAdtAccrHistDao.updateAddBatch("updateAmtByPk",updateHist);
        }
        // 删除旧数据
        glAdtAccrHistDao.deleteAddBatch("deleteByBranch",glAdtAccrHists);

        // 更新批处理信息
        updateBranchChangeStatus(glBranchChange);
        return glPostList;
    }

    /**
     * <p>全机构撤并，获取GL_PROD_BAL中的数据</p>
     * @param glBranchChange
     * @param glSystem
     * @return java.util.List<com.dalnovex.accounting.dbmodel.GlPost>
     */
    private List<GlPost> branchChangeByBranch(GlBranchChange glBranchChange, GlSystem glSystem, List<String> settleSubjectList, String redBlueInd) {
        log.info("开始进行撤并交易类型为[BRANCH]全机构撤并时的处理");
        // 获取产品余额，金额不为0，且科目不为清算科目
        Map<String, Object> param = new HashMap<>();
        // Takes every balance of the old branch, across all systems and products.
        param.put("branch",glBranchChange.getOldBranch());
        List<GlProdBal> glProdBalList = glProdBalDao.selectList("selectList", param);
        if (BusiUtil.isNullAll(glProdBalList)) {
            log.info("GL_PROD_BAL中不存在机构为[" + glBranchChange.getOldBranch() + "]的数据");
        }
        // Keeps only non-zero balances that are not settlement subjects. For example, a balance
        // with glCode 2001 and seqNo 01 is dropped when settleSubjectList holds "2001,01".
        glProdBalList = glProdBalList.stream().filter(e -> e.getActualBal().compareTo(BigDecimal.ZERO) != 0 &&
                !settleSubjectList.contains(e.getGlCode() + "," + e.getSeqNo())).collect(Collectors.toList());
        if (BusiUtil.isNullAll(glProdBalList)) {
            log.info("GL_PROD_BAL中不存在金额不为0，且科目不为清算科目的数据");
        }

        // 将需要撤并的数据转换为账务入帐的数据
        String reference = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));
        List<GlPost> glPostList = transferGlProdBal(reference,glSystem,glBranchChange,glProdBalList,redBlueInd);

        // 汇总生成清算分录
        glPostList = insertMbSettleInfo(reference,glSystem,glBranchChange,glPostList);

        // 更新批处理信息
        updateBranchChangeStatus(glBranchChange);
        return glPostList;
    }

    /**
     * <p>过渡GL_PROD_BAL中的数据为待入账的数据</p>
     * @param glProdBalList
     * @return java.util.List<com.dalnovex.accounting.dbmodel.GlPost>
     */
    private List<GlPost> transferGlProdBal(String reference, GlSystem glSystem, GlBranchChange glBranchChange, List<GlProdBal> glProdBalList, String redBlueInd) {
        // Each non-zero balance yields exactly two posts with the same amount and reference: an
        // out leg on the old branch and an in leg on the new branch.
        List<GlPost> finalList = new ArrayList<>();
        for (GlProdBal glProdBal : glProdBalList) {
            // Callers already filter out zero balances; this check keeps the method correct for
            // any list it receives.
            if (glProdBal.getActualBal().compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            String crDrIndOut = null, crDrIndIn = null;
            BigDecimal amount = null;
            // With indicator B, a balance of 100 gives an old-branch credit of 100 and a
            // new-branch debit of 100, and a balance of -100 gives an old debit of 100 and a new
            // credit of 100.
            if (BusiUtil.isEquals(redBlueInd, "B")) {
                if (glProdBal.getActualBal().compareTo(BigDecimal.ZERO) > 0) {
                    crDrIndOut = "C";
                    crDrIndIn = "D";
                } else {
                    crDrIndOut = "D";
                    crDrIndIn = "C";
                }
                amount = glProdBal.getActualBal().abs();
            } else {
                if (glProdBal.getActualBal().compareTo(BigDecimal.ZERO) > 0) {
                    crDrIndOut = "D";
                    crDrIndIn = "C";
                } else {
                    crDrIndOut = "C";
                    crDrIndIn = "D";
                }
                // With any other indicator, the directions are swapped and the amount is negative.
                // A balance of 100 gives an old debit of -100 and a new credit of -100.
                amount = glProdBal.getActualBal().abs().negate();
            }
            // The out leg goes first, then the in leg. insertMbSettleInfo keys its summaries on
            // the first post it meets for each branch.
            finalList.add(createPostModel(glBranchChange.getOldBranch(),crDrIndOut,reference,amount,glSystem,glProdBal,glBranchChange.getBranchChangeType()));
            finalList.add(createPostModel(glBranchChange.getNewBranch(),crDrIndIn,reference,amount,glSystem,glProdBal,glBranchChange.getBranchChangeType()));
        }
        return finalList;
    }

    /**
     * <p>填充gl_Post对象字段</p>
     * @param branch
     * @param crDrInd
     * @param reference
     * @param glSystem
     * @param model
     * @return com.dalnovex.accounting.dbmodel.GlPost
     */
    private GlPost createPostModel(String branch, String crDrInd, String reference, BigDecimal tranAmt,GlSystem glSystem, GlProdBal model, String branchChangeType) {
        GlPost glPost = new GlPost();
        // The narrative prefix depends only on whether the change type is PROD; the branch code is
        // appended to it.
        String narrative = "全机构撤并-" + branch;
        if (BusiUtil.isEquals(PROD,branchChangeType)) {
            narrative = "产品迁移-" + branch;
        }
        glPost.setEventType(EVENT_TYPE);
        glPost.setReference(reference);
        glPost.setTranType(TRAN_TYPE);
        glPost.setCcy(model.getCcy());
        glPost.setBranch(branch);
        // The client number is the given branch's internal client, so the two legs of a pair carry
        // different clients.
        glPost.setClientNo(branchService.getInternalClient(branch));
        glPost.setGlCode(model.getGlCode());
        glPost.setAmount(tranAmt);
        glPost.setCrDrInd(crDrInd);
        glPost.setSeqNo(model.getSeqNo());
        glPost.setProdType(model.getProdType());
        glPost.setProfitCenter(model.getProfitCenter());
        glPost.setSourceModule("GL");
        glPost.setSourceType("GL");
        // The post date and value date both come from the current run date, not from the change's
        // effective date.
        glPost.setPostDate(glSystem.getRunDate());
        glPost.setValueDate(glSystem.getRunDate());
        glPost.setNarrative(narrative);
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

    /**
     * <p>按机构、币种、法人、系统汇总入账数据并生成清算分录</p>
     * @param reference
     * @param glSystem
     * @param glBranchChange
     * @param glPostList
     * @return java.util.List<com.dalnovex.accounting.dbmodel.GlPost>
     */
    private List<GlPost> insertMbSettleInfo(String reference, GlSystem glSystem, GlBranchChange glBranchChange, List<GlPost> glPostList) {
        // Nets the posts per branch, currency, company and system into one summary post. The
        // summary is held as a debit, and its amount is positive for a net debit and negative for
        // a net credit.
        Map<String, GlPost> sumGlPostMap = new HashMap<>();
        List<GlPost> settlePostList = new ArrayList<>();
        for (GlPost glPosts : glPostList) {
            // Every original post is returned. The summaries themselves are not added; only the
            // settlement output built from them is.
            settlePostList.add(glPosts);
            String crDrInd = glPosts.getCrDrInd();
            GlPost glPostNew = new GlPost();
            BigDecimal lastAmount = glPosts.getAmount();
            // The key concatenates branch, currency, company and system id without a separator.
            String mapKey = glPosts.getBranch() + glPosts.getCcy() + glPosts.getCompany() + glPosts.getSystemId();
            if (sumGlPostMap.containsKey(mapKey)) {
                GlPost glPostEntry = sumGlPostMap.get(mapKey);
                // For example, an old-branch credit of 100 starts the summary at -100. A later
                // debit of 30 for the same key makes it -70.
                if (BusiUtil.isEquals(glPosts.getCrDrInd(), "D")) {
                    lastAmount = glPostEntry.getAmount().add(glPosts.getAmount());
                } else {
                    lastAmount = glPostEntry.getAmount().subtract(glPosts.getAmount());
                }
                glPostEntry.setAmount(lastAmount);
                continue;
            }
            // The first post for a key seeds the summary. Its amount is negated when that post is
            // a credit, so the debit-positive convention holds from the start.
            if (BusiUtil.isEquals(crDrInd, "C")) {
                lastAmount = lastAmount.negate();
            }
            // Descriptive fields such as glCode, seqNo and product are copied from the first post
            // of the group.
            glPostNew.setAmount(lastAmount);
            glPostNew.setCrDrInd("D");
            glPostNew.setCcy(glPosts.getCcy());
            glPostNew.setProfitCenter(glPosts.getProfitCenter());
            glPostNew.setSystemId(glPosts.getSystemId());
            glPostNew.setBranch(glPosts.getBranch());
            String clientNo = branchService.getInternalClient(glPostNew.getBranch());
            glPostNew.setClientNo(clientNo);
            glPostNew.setCompany(glPosts.getCompany());
            glPostNew.setReference(glPosts.getReference());
            glPostNew.setUnionRef(glPosts.getUnionRef());
            glPostNew.setChannelSeqNo(glPosts.getChannelSeqNo());
            glPostNew.setPostDate(glPosts.getPostDate());
            glPostNew.setAccountingDate(glPosts.getAccountingDate());
            glPostNew.setEventType(glPosts.getEventType());
            glPostNew.setTranType(glPosts.getTranType());
            glPostNew.setGlCode(glPosts.getGlCode());
            glPostNew.setSeqNo(glPosts.getSeqNo());
            glPostNew.setProdType(glPosts.getProdType());
            glPostNew.setSourceModule(glPosts.getSourceModule());
            glPostNew.setSourceType(glPosts.getSourceType());
            glPostNew.setValueDate(glSystem.getRunDate());
            glPostNew.setReversal("N");
            glPostNew.setStatus("O");
            glPostNew.setMarketingProd(glPosts.getMarketingProd());
            glPostNew.setBusiProd(glPosts.getBusiProd());
            glPostNew.setGroupClient("BOS001");
            glPostNew.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            sumGlPostMap.put(mapKey,glPostNew);
        }
        // In mode 0 the summaries are discarded and only the original posts are returned.
        if (BusiUtil.isNotEquals(glSystem.getMutiSettleMode(), "0")) {
            Map<String, List<GlPost>> glPostListMap = new HashMap<>();
            for (GlPost glPost : sumGlPostMap.values()) {
                // Summaries are regrouped by currency, company and system, so the old- and
                // new-branch summaries of one currency are settled together.
                String key = glPost.getCcy() + glPost.getCompany() + glPost.getSystemId();
                if(!glPostListMap.containsKey(key)) {
                    glPostListMap.put(key,new ArrayList<>());
                }
                glPostListMap.get(key).add(glPost);
                // A negative summary becomes a positive amount with the opposite direction. For
                // example, D -70 becomes C 70, which gives settleFacade positive amounts.
                if (glPost.getAmount().compareTo(BigDecimal.ZERO) < 0) {
                    glPost.setAmount(glPost.getAmount().negate());
                    if (BusiUtil.isEquals(glPost.getCrDrInd(),"D")) {
                        glPost.setCrDrInd("C");
                    } else {
                        glPost.setCrDrInd("D");
                    }
                }
            }
            for (List<GlPost> settlePosts : glPostListMap.values()) {
                // The posts that settleFacade returns for each group are appended after the
                // original posts.
                settlePostList.addAll(settleFacade.settle(settlePosts, glSystem.getMutiSettleMode()));
            }
        }
        return settlePostList;
    }

    /**
     * <p>更新符合时间条件的数据处理状态</p>
     * @param glBranchChange
     */
    private void updateBranchChangeStatus(GlBranchChange glBranchChange) {
        // Y marks the change row as done. Together with the earlier R mark, this is the state that
        // exe moves forward.
        glBranchChange.setPetFlag("Y");
        glBranchChange.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        glBranchChangeDao.update("update", glBranchChange);

        // 修改机构的账户使用标识
        GlFmBranch fmBranch = new GlFmBranch();
        fmBranch.setBranch(glBranchChange.getOldBranch());
        // Clears the old branch's account-use indicator through the branch service, after its
        // balances have been moved away.
        fmBranch.setTranBrInd("N");
        branchService.update(fmBranch);
    }

}
