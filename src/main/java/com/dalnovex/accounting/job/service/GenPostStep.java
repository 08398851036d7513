/*
 * Turns transaction-history records into ledger postings for a batch step. beforeSegment clears
 * earlier unposted records for this node and run, then stores a mapping-parameter and system cache
 * entry and a tax cache in the step context, so it must run before writeChunk, which reads both.
 * For each record, writeChunk skips records that need no postings and generates postings for each
 * ABU business unit of the record's company. It adds cross-system and internal settlement
 * postings, routes the headquarters unit's postings to the main posting list and other units'
 * postings to the multi-unit list, then runs two balancing passes. All lists are then written in
 * one new transaction; records that failed are saved as unposted entries afterwards and the chunk
 * throws.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.acct.repository.MapSystemRepo;
import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.business.entry.GenPostCacheEntry;
import com.dalnovex.accounting.common.GlErrorCommon;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.convert.BsGLPostToGlPostConvert;
import com.dalnovex.accounting.convert.BsGlPostToGlSystemSettlePostConvert;
import com.dalnovex.accounting.convert.BsGlPostToMulBuPostConvert;
import com.dalnovex.accounting.convert.GlPostToBsGLPostConvert;
import com.dalnovex.accounting.convert.GlTranHistToGlUngenPostConvert;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.dbmodel.GlCompany;
import com.dalnovex.accounting.dbmodel.GlFlatPlateTran;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlSystemSettlePost;
import com.dalnovex.accounting.dbmodel.GlUngenpostHist;
import com.dalnovex.accounting.dbmodel.MulBuPost;
import com.dalnovex.accounting.dict.AcCommonEnum;
import com.dalnovex.accounting.engine.GenPostComponent;
import com.dalnovex.accounting.engine.api.BusinessUnitService;
import com.dalnovex.accounting.engine.api.GlSystemMappingService;
import com.dalnovex.accounting.engine.dao.MulBuPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlTranHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemSettlePostDao;
import com.dalnovex.accounting.foreign.exchange.dao.GlFlatPlateTranDao;
import com.dalnovex.accounting.foreign.exchange.service.AbstractFlatPlateService;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.model.AcMappingParamOutPut;
import com.dalnovex.accounting.param.dao.GlCompanyDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.settle.api.SettleFacade;
import com.dalnovex.accounting.settle.service.AcrossSystemSettleService;
import com.dalnovex.accounting.tax.Entity.GlTaxCacheEntry;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.accounting.util.UngenPostComponent;
import com.dalnovex.accounting.vat.api.PreTaxProcessPost;
import com.dalnovex.accounting.vat.entity.BsGlTaxPrePostEntity;
import com.dalnovex.accounting.vat.entity.VatDbEntity;
import com.dalnovex.accounting.vat.repository.BsGlTaxPrePostRes;
import com.dalnovex.comet.batch.model.StepContext;
import com.dalnovex.comet.batch.spring.batch.helper.JobParameterHelper;
import com.dalnovex.comet.commons.exception.BusinessException;
import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Service("genPostStep")
public class GenPostStep extends BaseSegmentStep<BsGlTranHist, BsGlTranHist> {
    /**
     * Context key under which beforeSegment stores the tax cache and writeChunk reads it back for
     * tax preprocessing.
     */
    public static final String GL_TAX_CACHE_ENTRY = "glTaxCacheEntry";
    @Resource
    private UngenPostComponent ungenPostComponent;
    @Resource
    private GenPostComponent genPostComponent;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private BsGlTranHistDao bsGlTranHistDao;
    @Resource
    private PlatformTransactionManager transactionManager;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private GlErrorCommon glErrorCommon;
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;
    @Resource(name = "flatPlateInpImpl")
    private AbstractFlatPlateService flatPlateInpImpl;
    @Resource(name = "flatPlateSecondInpImpl")
    private AbstractFlatPlateService flatPlateSecondInpImpl;
    @Resource
    private SettleFacade settleFacade;
    @Resource
    private AcrossSystemSettleService acrossSystemSettleService;
    @Resource
    private GlFlatPlateTranDao flatPlateTranDao;
    @Resource
    private GlSystemDao glSystemDao;
    @Resource
    private GlSystemSettlePostDao glSystemSettlePostDao;
    @Resource
    private PreTaxProcessPost preTaxProcessPost;
    @Resource
    private BsGlTaxPrePostRes bsGlTaxPrePostRes;
    @Resource
    private BusinessUnitService businessUnitService;
    @Resource
    private GlCompanyDao  glCompanyDao;
    @Resource
    private MulBuPostDao mulBuPostDao;
    @Resource
    private MapSystemRepo mapSystemRepo;
    @Resource
    private GlSystemMappingService glSystemMappingService;
    private static final Logger log = LoggerFactory
            .getLogger(GenPostStep.class);

    /**
     * Prepares shared state for the segment; nothing here is per record.
     */
    @Override
    public void beforeSegment(StepContext batchContext) {
        log.info("GenPostStep.......preBatchStep");
        // Start time read back by afterSegment to log the elapsed milliseconds.
        batchContext.setParam("StartDate", System.currentTimeMillis());
        log.info("GenPostStep.......JobId=" + JobParameterHelper.get("jobId"));
        String sharedNode = (String)batchContext.getParam("sharedNode");
        // Unposted records left by an earlier run of this shared node and execution id are
        // removed, so the list rebuilt in writeChunk is not mixed with old entries.
        ungenPostComponent.deleteUngenPost(sharedNode,batchContext.getExeId());
        AcMappingParamOutPut params = acMappingParamInitComponent.init();
        GlSystem glSystem = (GlSystem) batchContext
                .getParam(AcCommonEnum.SYSTEM.getCode());
        // When no system record was passed in the context, it is loaded from glSystemDao; its run
        // date is later used for index sequences and reversal updates.
        if (BusiUtil.isNull(glSystem)) {
            glSystem = glSystemDao.getDate();
        }
        GenPostCacheEntry genPostCacheEntry = new GenPostCacheEntry(params, glSystem);
        batchContext.setParam("genPostCacheEntry", genPostCacheEntry);
        batchContext.setParam(GL_TAX_CACHE_ENTRY, new GlTaxCacheEntry(true));
    }

    /**
     * Builds every output list in memory first and writes nothing to the database until all
     * records of the chunk are processed. A BusinessException on one record only marks that record
     * as failed; any other exception leaves the method before the transaction opens.
     */
    public void writeChunk(StepContext batchContext,
                           List<BsGlTranHist> bsGlTranHists) {
        List<GlUngenpostHist> unGenPostLists = new ArrayList<>();
        List<BsGlPost> glPostList = new ArrayList<>();
        Map<String,List<String>> revReferenceMap = new HashMap<>();
        List<GlSystemSettlePost> glSystemSettlePostList = new ArrayList<>();
        List<BsGlPost> mainGlPostList = new ArrayList<>();
        List<MulBuPost> mulBuPostList = new ArrayList<>();
        List<GlFlatPlateTran> glFlatPlateTranList = new ArrayList<>();

        GenPostCacheEntry genPostCacheEntry = (GenPostCacheEntry) batchContext
                .getParam("genPostCacheEntry");
        if (!bsGlTranHists.isEmpty()) {
            AcMappingParamOutPut params = genPostCacheEntry
                    .getAcMappingParamOutPut();
            for (BsGlTranHist bsGlTranHistPo : bsGlTranHists) {
                // Sizes before this record are kept so the catch block can cut off whatever this
                // record added. For example, if glPostList held 10 entries and the record added 3
                // before failing, subList(10, 13).clear() removes exactly those 3.
                int glPostSize = glPostList.size();
                int mulBuPostSize = mulBuPostList.size();
                int systemSettlePostSize = glSystemSettlePostList.size();
                // Holds only the current record's headquarters postings, which are the input of
                // the balancing passes below.
                mainGlPostList.clear();
                //生成后处理,生成分录，多经营主体结转，系统间往来分录，内部往来分录
                try {
                    // 免生成处理
                   if(isNogen(genPostCacheEntry, bsGlTranHistPo)){
                       // Skipped records already have postFlag S, and continue also skips the
                       // reversal collection at the end of the loop body.
                       continue;
                   }
                    //跨经营主体及 CNY跨币种分录
                    List<GlFlatPlateTran> glFlatPlateTrans = new ArrayList<>();
                    //获取交易历史相关的ABU
                    GlBusinessUnit businessUnit = new GlBusinessUnit();
                    // Each ABU unit of the record's company gets its own call to dealGlTranHist;
                    // with no such units no postings are generated for the record.
                    businessUnit.setCompany(bsGlTranHistPo.getCompany());
                    businessUnit.setBusinessClass("ABU");
                    List<GlBusinessUnit> businessUnits = (List<GlBusinessUnit>) businessUnitService.list(businessUnit);
                    //本部的账套
                    GlCompany glCompany = new GlCompany();
                    glCompany.setCompany(bsGlTranHistPo.getCompany());
                    // The company's CNY business unit decides which unit is treated as
                    // headquarters in the loop below.
                    GlCompany company = (GlCompany) glCompanyDao.selectOne(glCompany);
                    if(BusiUtil.isNull(company)){
                        throw Exceptions.createException("MANAGER0048",glCompany.getCompany());
                    }
                    // For each unit, the lambda fills the outer lists; the locals
                    // systemSettlePostList1 and postList1 stay empty when their settlement is not
                    // triggered.
                    businessUnits.forEach(item->{
                        List<BsGlPost> glPosts= genPostComponent.dealGlTranHist(bsGlTranHistPo,genPostCacheEntry,item.getBusinessUnit());
                        List<BsGlPost> systemSettlePostList1 = new ArrayList<>();
                        List<BsGlPost> postList1= new ArrayList<>();
                        //处理系统间往来
                        if (genPostComponent.isGenMultilSystemSettle(glPosts, params)) {
                            // Cross-system settlement postings are indexed, converted to
                            // settlement records and marked with mistake status N.
                            List<GlPost> crossSystemSettleList = acrossSystemSettleService.settle(params, bsGlTranHistPo,
                                    glPosts);
                            if (BusiUtil.isNotNull(crossSystemSettleList)) {
                                systemSettlePostList1 = glIndexCommon.addBatchGlPostIndex(BsGLPostToGlPostConvert.INSTANCE.from(crossSystemSettleList));
                                List<GlSystemSettlePost> glSystemSettlePosts = BsGlPostToGlSystemSettlePostConvert.INSTANCE.to(systemSettlePostList1);
                                glSystemSettlePosts.stream().forEach(t-> t.setMistakeStatus("N"));
                                //系统间往来结转只在总部账套中
                                if(company.getCnyBusinessUnit().equals(item.getBusinessUnit())){
                                    glSystemSettlePostList.addAll(glSystemSettlePosts);
                                }
                            }
                        }
                        //处理内部往来
                        if (genPostComponent.isGenMultilSettle(glPosts, params)) {
                            // Internal settlement postings come from settleFacade using the same
                            // generated postings and cache entry.
                            postList1 = BsGLPostToGlPostConvert.INSTANCE.from(
                                    settleFacade.settle(bsGlTranHistPo, glPosts, genPostCacheEntry));
                        }

                        // Headquarters postings go to glPostList (internal settlement, original,
                        // cross-system) and the originals also to mainGlPostList; every other
                        // unit's three lists are converted to multi-unit postings.
                        if(company.getCnyBusinessUnit().equals(item.getBusinessUnit())){
                           /** 如果为总部账套:
                            *  1.将处理后的分录全部直接入 BsGlPost分录表
                            */
                            mainGlPostList.addAll(glPosts);
                            glPostList.addAll(postList1);

                            glPostList.addAll(glPosts);
                            glPostList.addAll(systemSettlePostList1);
                        }else {
                            /** 如果为非总部账套:
                             *  原始分录、系统间往来分录及内部往来结转分录转为多账套分录
                             */
                            List<MulBuPost> mulBuPost = BsGlPostToMulBuPostConvert.INSTANCE.to(glPosts);
                            List<MulBuPost> mulBuSystemSettlePost = BsGlPostToMulBuPostConvert.INSTANCE.to(systemSettlePostList1);
                            List<MulBuPost> mulBuPosts = BsGlPostToMulBuPostConvert.INSTANCE.to(postList1);
                            mulBuPostList.addAll(mulBuPosts);
                            mulBuPostList.addAll(mulBuPost);
                            mulBuPostList.addAll(mulBuSystemSettlePost);
                        }
                    });
                    //处理跨经营主体及 CNY跨币种分录
                    //1.无论是否跨经营主体相关的往来分录处理(内部往来及系统间往来)先按通用规则进行两两平账处理再生成相关结转分录
                    List<GlPost> fpGlPosts = new ArrayList<>();
                    // First balancing pass over the headquarters originals; first holds the
                    // balancing details and second holds the generated postings.
                    TwoTuple<List<GlFlatPlateTran>, List<GlPost>> twoTuple = flatPlateInpImpl.doFlatPlate(mainGlPostList, true, genPostCacheEntry);
                    //平账方案处理明细
                    glFlatPlateTrans.addAll(twoTuple.first);
                    //平账生成的分录
                    fpGlPosts.addAll(twoTuple.second);

                    //2.归集到同一经营主体,再进行平账处理
                    List<GlPost> secondFlatPosts = new ArrayList<>();
                    //归集原始分录
                    secondFlatPosts.addAll(GlPostToBsGLPostConvert.INSTANCE.from(mainGlPostList));
                    //再归集内外部往来结转分录及残余分录平账生成的分录
                    secondFlatPosts.addAll(twoTuple.second);
                    // Second pass balances the originals together with the first pass's generated
                    // postings, after both are gathered under the same unit.
                    TwoTuple<List<GlFlatPlateTran>, List<GlPost>> twoTupleSecond =flatPlateSecondInpImpl.doFlatPlate(secondFlatPosts, true, genPostCacheEntry);
                    //平账方案处理明细
                    glFlatPlateTrans.addAll(twoTupleSecond.first);
                    //平账生成的分录
                    fpGlPosts.addAll(twoTupleSecond.second);
                    //处理后的平账生成分录计入账套序列，并入库
                    if (BusiUtil.isNotNull(fpGlPosts)) {
                        //平账分录 只在总部账套按上述规则计入账套序列,再一起入库
                        glPostList.addAll(GlPostToBsGLPostConvert.INSTANCE.to(fpGlPosts));
                    }
                    // Balancing details from both passes are kept for this record only if no
                    // exception was thrown above.
                    glFlatPlateTranList.addAll(glFlatPlateTrans);
                    //全部处理完成标记交易分录流水处理标记为成功S
                    bsGlTranHistPo.setPostFlag("S");

                } catch (BusinessException ex) {
                    // Undoes this record's partial additions to the three shared lists and turns
                    // the record into an unposted entry carrying the error message.
                    bsGlTranHistPo.setPostFlag("F");
                    glPostList.subList(glPostSize, glPostList.size()).clear();
                    mulBuPostList.subList(mulBuPostSize, mulBuPostList.size()).clear();
                    glSystemSettlePostList.subList(systemSettlePostSize, glSystemSettlePostList.size()).clear();
                    GlUngenpostHist glUngenpostHist = GlTranHistToGlUngenPostConvert.INSTANCE.to(bsGlTranHistPo);
                    glUngenpostHist.setErrorDesc(glErrorCommon.getErrorMessage(ex));
                    unGenPostLists.add(glUngenpostHist);
                }
                // Reversal records with flag X are collected whether they succeeded or failed,
                // grouped by branch for the bulk update below.
                if (BusiUtil.isNotNull(bsGlTranHistPo.getReversal())
                        && BusiUtil.isEquals(bsGlTranHistPo.getReversal(),
                        "X")) {
                    addRevReferenceMap(revReferenceMap, bsGlTranHistPo);
                }
            }
        }
        // REQUIRES_NEW gives the chunk its own transaction, so reversal updates, postings,
        // multi-unit postings, history flags, balancing details and settlement records commit or
        // roll back together.
        TransactionDefinition definition = new DefaultTransactionDefinition(
                TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        TransactionStatus transactionStatus = transactionManager
                .getTransaction(definition);
        GlSystem glSystem = genPostCacheEntry.getGlSystem();
        Date runDate = glSystem.getRunDate();
        try {
            if (BusiUtil.isNotNull(revReferenceMap)) {
                // For each branch, the referenced records in both the history and posting tables
                // are marked X with the run date.
                for (Map.Entry<String, List<String>> revEntry : revReferenceMap
                        .entrySet()) {
                    bsGlTranHistDao.updateReversals(revEntry.getValue(),
                            glSystem.getRunDate(), "X", revEntry.getKey());
                    bsGlPostDao.updateReversals(revEntry.getValue(),
                            glSystem.getRunDate(), "X", revEntry.getKey());
                }
            }
            if (BusiUtil.isNotNull(glPostList)) {
                // Every new posting starts with balance flag N before index numbers are assigned
                // with the system record.
                glPostList.forEach(e -> e.setBalanceDealFlag("N"));
                List<BsGlPost> bsGlPosts = glIndexCommon.addBatchGlPostIndex(glPostList, glSystem);
                GlTaxCacheEntry glTaxCacheEntry =(GlTaxCacheEntry) batchContext
                        .getParam(GL_TAX_CACHE_ENTRY);
                //预处理
                VatDbEntity vatDbEntity =preTaxProcessPost.execute(bsGlPosts, glTaxCacheEntry);
                if (BusiUtil.isNotNull(vatDbEntity.getBsGlTaxPrePostEntityList())) {
                    List<BsGlTaxPrePostEntity> bsGlTaxPrePostEntityList =  vatDbEntity.getBsGlTaxPrePostEntityList();
                    // One sequence value per tax pre-post entity, matched by position: with 3
                    // entities, seqs.get(0..2) become their index ids.
                    List<Long> seqs = GlSequences.getGlPostSeqList(bsGlTaxPrePostEntityList.size(),runDate);
                    for (int i=0;i<bsGlTaxPrePostEntityList.size();i++){
                        bsGlTaxPrePostEntityList.get(i).setIndexId(seqs.get(i).longValue());
                    }
                    bsGlTaxPrePostRes.insertPreTaxBatch(bsGlTaxPrePostEntityList);
                }
                glSystemMappingService.postListSystemMapping(bsGlPosts);
                bsGlPostDao.insertAddBatch(glPostList);
            }
            if (BusiUtil.isNotNull(mulBuPostList)) {
                mulBuPostList.forEach(e -> e.setBalanceDealFlag("N"));
                mulBuPostDao.insertAddBatch(glIndexCommon.addBatchMulBuPostIndex(mulBuPostList, glSystem));
            }
            // Updates every record of the chunk, including failed ones, so their S or F flag is
            // stored.
            bsGlTranHistDao.updateAddBatch("updateBatchForEod", bsGlTranHists);
            if (BusiUtil.isNotNull(glFlatPlateTranList)) {
                flatPlateTranDao.insertAddBatch(glFlatPlateTranList);
            }
            if (BusiUtil.isNotNull(glSystemSettlePostList)) {
                glSystemSettlePostDao.insertAddBatch(glSystemSettlePostList);
            }
            transactionManager.commit(transactionStatus);
        } catch (Exception e) {
            // Any failure in the writes undoes all of them and the exception propagates to the
            // batch framework.
            transactionManager.rollback(transactionStatus);
            throw e;
        }
        // Runs only after commit, so postings of successful records stay stored while the unposted
        // entries are saved and SERVICE0009 marks the chunk as failed.
        if (BusiUtil.isNotNull(unGenPostLists)) {
            ungenPostComponent.unGenPost(unGenPostLists, batchContext.getExeId());
            throw Exceptions.createException("SERVICE0009");
        }

    }

    /**
     *  判断交易分录是否免生成分录
     */
    private boolean isNogen(GenPostCacheEntry genPostCacheEntry, BsGlTranHist bsGlTranHistPo) {
        // A zero amount needs no postings; compareTo is used so that values such as 0.00 also
        // count as zero.
        if(bsGlTranHistPo.getAmount().compareTo(BigDecimal.ZERO)==0){
            if(log.isDebugEnabled()){
                log.debug("无交易金额免生成分录......."+bsGlTranHistPo.getGlSeqNo());
            }
            //无交易金额免生成分录将分录流水处理标记修改为成功
            bsGlTranHistPo.setPostFlag("S");
            return true;
        }
        //处理是否分录免生成 0-默认规则(未匹配的免生成规则),1-(根据规则匹配为免生成)，2-(根据规则匹配为生成)
        int isNogen = genPostCacheEntry.isNogen(bsGlTranHistPo);
        if(isNogen == 0 ){
            //从分录免生成或生成规则结果缓存中获取规则列表
            List<String> glNogenRules = genPostCacheEntry.getGlNogenRules(bsGlTranHistPo);
            /**
             *  如果分录免生成规则结果缓存获取非空(未曾处理该交易分录未匹配的免生成规则)再次进行分录免生成规则匹配
             */
          if(BusiUtil.isNotNull(glNogenRules)){
              // The rule match result is written into the cache entry's no-gen or gen set; when
              // the rule list is empty the value stays 0 and the record is treated as needing
              // postings.
              if(genPostComponent.isNogenRule(bsGlTranHistPo, glNogenRules)){
                  isNogen = 1;
                  //如果交易分录根据分录免生成规则匹配为免生成加入免生成分录集合
                  genPostCacheEntry.addGlNogenSet(bsGlTranHistPo);
              }else{
                  isNogen = 2;
                  //如果交易分录根据分录免生成规则匹配为生成则加入生成分录集合
                  genPostCacheEntry.addGlGenSet(bsGlTranHistPo);
              }
          }
        }
        // Only a result of 1 skips the record; 0 and 2 both return false.
        if(isNogen == 1){
            if(log.isDebugEnabled()){
                log.debug("免生成分录......."+bsGlTranHistPo.getGlSeqNo());
            }
            //免生成分录将分录流水处理标记修改为成功
            bsGlTranHistPo.setPostFlag("S");
            return true;
        }
        return false;
    }

    /**
     * Logs the elapsed time since beforeSegment stored StartDate; a missing start value throws on
     * unboxing, and that exception is ignored here.
     */
    public void afterSegment(StepContext batchContext) {
        try{
            Long end = System.currentTimeMillis();
            Long start =(Long) batchContext.getParam("StartDate");
            Long ca=end-start;
            log.error("GenPostStep.......afterSegment  haoshi！！！！！"+ca);
        }catch(Exception ec){
            // 仅用于记录耗时，忽略异常
        }
    }

    /**
     * Groups reversal sequence numbers by branch, for example two records of branch 01 give 01 ->
     * [seqA, seqB]; a new LinkedList is created the first time a branch appears.
     */
    private void addRevReferenceMap(Map<String,List<String>> revReferenceMap,
                                    BsGlTranHist bsGlTranHist) {
        String branch =bsGlTranHist.getBranch();
        List<String> references = revReferenceMap.get(branch);
        if (references == null) {
            references = new LinkedList<String>();
            revReferenceMap.put(branch, references);
        }
        references.add(bsGlTranHist.getReversalSeqNo());
    }
}
