/*
 * Carries out branch mergers whose effect date is the run date and whose petFlag is still N. For
 * each merger, tax subjects are first moved from the old branch's internal client to the new one.
 * Then the old branch's non-zero product balances, minus settlement subjects, are turned into
 * pairs of postings that move each balance to the new branch. Each merger is marked done as soon
 * as it is handled, even when it has nothing to move. The postings of all mergers are collected
 * and inserted in one indexed batch after the loop.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlBranchChange;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlProdBal;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlBranchChangeDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlTaxSubjectDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.fm.api.IFmBaseStor;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.settle.repository.SettleRepository;
import com.dalnovex.accounting.standardacct.inter.IGlStandardAcctService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.dalnovex.comet.commons.tuple.TwoTuple;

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

/**
 * 机构拆并
 *
 */
@Service(value = "acBranchChangeByBranch")
public class AcBranchChangeByBranch extends AbstractTStep {

    private static final Logger log = LoggerFactory
            .getLogger(AcBranchChangeByBranch.class);
    /**
     * Every generated posting carries TRF as both its event type and its transaction type.
     */
    private static final String EVENT_TYPE = "TRF";
    private static final String TRAN_TYPE  = "TRF";

    @Resource
    private GlBranchChangeDao glBranchChangeDao;

    @Resource
    private GlPostDao glPostDao;

    @Resource
    private IFmBaseStor fmBaseStor;
    
    @Resource
    private GlSystemDao glSystemDao;
    
    @Resource
    private GlProdBalDao glProdBalDao;

    @Resource
    private SettleRepository settleRepository;

    @Resource
    private GlStor glStor;


    @Resource
    private GlTaxSubjectDao glTaxSubjectDao;

    @Resource
    private GlIndexCommon glIndexCommon;

    @Resource
    private IGlStandardAcctService standardAcctService;

    @Resource
    private BranchService branchService;


    @Override
    public void exe(NormalStepContext batchContext) {

        GlSystem glSystem = glSystemDao.getDate();

        //拆并簿记表
        Map<String, Object> queryParam = new HashMap<>();
        queryParam.put("effectDate", glSystem.getRunDate());
        queryParam.put("petFlag","N");
        List<GlBranchChange> glBranchChanges = glBranchChangeDao.selectList("selectList",queryParam);
        if(BusiUtil.isNull(glBranchChanges)){
            return;
        }
        // Each settlement entry is a comma-joined pair that standardAcctService maps to a
        // "code,seqNo" key. That key has the same shape as glCode+","+seqNo in the filter below,
        // which lets balances on settlement subjects be excluded. Null entries are skipped.
        List<String> settleSubjectList = settleRepository.listSettleSubjectSeqno();
        List<String> settleSubject = new ArrayList<>();
        for(String item:settleSubjectList) {
            if(Objects.isNull(item)) {
                continue;
            }
            String[] items = item.split(",");
            TwoTuple<String,String> twoTuple = standardAcctService.findSubjectCodAndSeqNo(items[0],items[1]);
            settleSubject.add(twoTuple.first + "," + twoTuple.second);
        }

        getAllBranchInterClientList();
        glStor.getAcSubjectMap();
        List<GlPost> finalGlPostList = new ArrayList<>();
        for(GlBranchChange glBranchChange : glBranchChanges){
            //修改税务科目的内部客户号
            changeGlTaxSubject(glBranchChange);
            Map<String, Object> param = new HashMap<>();
            param.put("branch",glBranchChange.getOldBranch());
            // Balances are selected only by the old branch.
            List<GlProdBal> glProdBalList = glProdBalDao.selectList("selectList", param);
            if(BusiUtil.isNullAll(glProdBalList)){
                // Nothing to move for this change; mark it done and go on with the next one.
                updateBranchChangeStatus(glBranchChange);
                continue;
            }
            //排除余额为0分录,剔除清算科目
            glProdBalList = glProdBalList.stream()
                    .filter(e ->e.getActualBal().compareTo(BigDecimal.ZERO)!=0
                            && !settleSubject.contains(e.getGlCode()+","+e.getSeqNo()) )
                    .collect(Collectors.toList());
            // A merger whose balances are all zero or all settlement subjects is also marked done,
            // with no postings.
            if(BusiUtil.isNullAll(glProdBalList)){
                updateBranchChangeStatus(glBranchChange);
                continue;
            }

            // One reference number is drawn per merger, so all postings of that merger share it.
            String reference = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));
            finalGlPostList.addAll(transferGlProdBal(reference, glSystem, glBranchChange, glProdBalList));
            // The status update happens per merger, before the postings are inserted after the
            // loop.
            updateBranchChangeStatus(glBranchChange);
        }
        // The insert runs only when at least one merger produced postings; indexes are added by
        // glIndexCommon just before it.
        if(BusiUtil.isNotNull(finalGlPostList)){
            glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(finalGlPostList));
        }

    }

    /**
     * Each balance becomes one offsetting pair with the same debit/credit indicator. For example,
     * 100 gives old branch D -100 and new branch D +100, while -50 gives old branch C -50 and new
     * branch C +50. Each pair nets to zero, and zero balances never get here because the caller
     * filters them out.
     */
    private List<GlPost> transferGlProdBal(String reference, GlSystem glSystem, GlBranchChange glBranchChange, List<GlProdBal> glProdBalList){
        List<GlPost> finalList = new ArrayList<>();
        for(GlProdBal glProdBal :glProdBalList){
            //每笔余额从旧机构转出，转入新机构
            if(glProdBal.getActualBal().compareTo(BigDecimal.ZERO)>0){
                finalList.add(createPostModelA(glBranchChange.getOldBranch(), "D", reference, glProdBal.getActualBal().negate(), glSystem, glProdBal));
                finalList.add(createPostModelA(glBranchChange.getNewBranch(), "D", reference, glProdBal.getActualBal(), glSystem, glProdBal));
            }

            if(glProdBal.getActualBal().compareTo(BigDecimal.ZERO)<0){
                finalList.add(createPostModelA(glBranchChange.getOldBranch(), "C", reference, glProdBal.getActualBal(), glSystem, glProdBal));
                finalList.add(createPostModelA(glBranchChange.getNewBranch(), "C", reference, glProdBal.getActualBal().negate(), glSystem, glProdBal));
            }

        }
        return finalList;
    }

    /**
     * 生成科目分录
     */
    private GlPost createPostModelA(String branch,String crDrInd,String reference,BigDecimal tranAmt, GlSystem glSystem,GlProdBal model) {
        // Builds one posting. Its client is the branch's internal client from branchService, its
        // sequence number is always 1, and both post date and value date are the run date. It has
        // status O and reversal N, and its product, company, currency and profit center fields are
        // copied from the balance.
        GlPost glPost = new GlPost();
        glPost.setEventType(EVENT_TYPE);
        glPost.setReference(reference);
        glPost.setTranType(TRAN_TYPE);
        glPost.setCcy(model.getCcy());
        glPost.setBranch(branch);
        glPost.setClientNo(branchService.getInternalClient(branch));
        glPost.setGlCode(model.getGlCode());
        glPost.setAmount(tranAmt);
        glPost.setCrDrInd(crDrInd);
        glPost.setSeqNo("1");
        glPost.setProfitCenter(model.getProfitCenter());
        glPost.setSourceModule("GL");
        glPost.setSourceType("GL");
        glPost.setPostDate(glSystem.getRunDate());
        glPost.setValueDate(glSystem.getRunDate());
        glPost.setNarrative("全机构拆并-"+branch);
        glPost.setReversal("N");
        glPost.setStatus("O");
        //产品
        glPost.setSystemId(model.getSystemId());
        glPost.setMarketingProd(model.getMarketingProd());
        glPost.setBusiProd(model.getBusiProd());
        glPost.setProdType(model.getProdType());
        glPost.setCompany(model.getCompany());
        glPost.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        return glPost;
    }

    /**
     * This runs before the balances are read, so tax subjects are switched even for mergers that
     * move no balance.
     */
    private void changeGlTaxSubject(GlBranchChange glBranchChange){
        //税务科目的内部客户号由旧机构替换为新机构
        Map<String, Object> param = new HashMap<>();
        param.put("oldInternalClientNo",branchService.getInternalClient(glBranchChange.getOldBranch()));
        param.put("newInternalClientNo",branchService.getInternalClient(glBranchChange.getNewBranch()));
        glTaxSubjectDao.branchChangeGlTaxSubject(param);
    }

    /**
     * Setting petFlag to Y keeps the merger out of the petFlag N query on a later run. The old
     * branch's tranBrInd is set to N in the branch table.
     */
    private void updateBranchChangeStatus(GlBranchChange glBranchChange){
        //拆并簿记表修改执行标识
        glBranchChange.setPetFlag("Y");
        glBranchChange.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        glBranchChangeDao.update("update",glBranchChange);

        //机构配置表修改 tranBrInd
        GlFmBranch fmBranch = new GlFmBranch();
        fmBranch.setBranch(glBranchChange.getOldBranch());
        fmBranch.setTranBrInd("N");
        branchService.update(fmBranch);
    }

    /**
     * Builds a branch-to-internal-client map from every branch in branchService; if a branch
     * appears more than once, its last entry wins.
     */
    private Map<String,String> getAllBranchInterClientList(){
        Map<String,String> branchMap = new HashMap<>();
        List<GlFmBranch> fmBranchList = branchService.list();
        for(GlFmBranch fmBranch:fmBranchList){
            branchMap.put(fmBranch.getBranch(),fmBranch.getInternalClient());
        }
        return branchMap;
    }
}
