/*
 * Loads end-of-day ledger entries from the staged BsGlPostSource rows into BsGlPost, for a
 * filtered set of source systems. getSystemList takes the systems from the BsFileCheck query
 * "selectByPostEndFlagY". It drops each system that has BsEodPostSumError rows for the run date,
 * and calls updFileCheck with the flag true for that system's three file types. The remaining list
 * is stored as "systemList" on the partition and step contexts, and getSegmentCondMap copies it
 * into the segment query conditions. writeChunk converts and de-duplicates each row and
 * batch-inserts the new entries; rows that throw become GlErrorPostHist records instead. afterStep
 * then calls updFileCheck with the flag false for the systems that getSystemList returns at that
 * point.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.convert.BsGlPostToGlErrorPostHistConvert;
import com.dalnovex.accounting.dbmodel.BsEodPostSumError;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostSource;
import com.dalnovex.accounting.dbmodel.GlErrorPostHist;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.api.EntryService;
import com.dalnovex.accounting.engine.convert.BsGlPostSourceToBsGlPostConvert;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostSumErrorDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorPostHistDao;
import com.dalnovex.accounting.engine.fileaccess.api.EodPostConsolidatedAccounts;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("bsGlPostConsolidatedAccountStep")
public class BsGlPostConsolidatedAccountStep extends BaseSegmentStep<BsGlPostSource, BsGlPostSource> {

    private static final Logger log = LoggerFactory.getLogger(BsGlPostConsolidatedAccountStep.class);
    
    /**
     * Supplies the BsFileCheck rows that getSystemList starts from.
     */
    @Resource
    private BsFileCheckDao bsFileCheckDao;
    
    @Resource
    private GlStor glStor;
    
    @Resource
    private BsGlPostDao bsGlPostDao;
    
    /**
     * Used only to find systems whose amount-sum check recorded errors for the run date.
     */
    @Resource
    private BsEodPostSumErrorDao bsEodPostSumErrorDao;
    
    /**
     * Target of every updFileCheck call, both failure (true plus message) and completion (false,
     * null).
     */
    @Resource
    private EodPostConsolidatedAccounts eodPostConsolidatedAccounts;
    
    /**
     * dealGlBranch is called once per chunk, and its branch map is shared by every conversion in
     * that chunk.
     */
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    @Resource
    private EntryService entryService;
    
    @Resource
    private GlIndexCommon glIndexCommon;
    
    @Resource
    private GlErrorPostHistDao glErrorPostHistDao;

    /**
     * With no qualifying system this returns an empty segment list, so the step processes no rows.
     * Otherwise the list is put on the partition context for getSegmentCondMap to read.
     */
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        List<String> systemList = getSystemList();
        if (BusiUtil.isNull(systemList)) {
            return new ArrayList<>();
        }
        partitionContext.setParam("systemList", systemList);
        return super.getSegmentList(partitionContext, dataLocation);
    }

    /**
     * Builds the list again rather than reading the partition value, so the sum-error checks and
     * their updFileCheck calls run again here. The parameter is set only when the list is
     * non-empty.
     */
    @Override
    public void beforeSegment(StepContext stepContext) {
        List<String> systemList = getSystemList();
        if (BusiUtil.isNotNull(systemList)) {
            stepContext.setParam("systemList", systemList);
        }
        super.beforeSegment(stepContext);
    }


    /**
     * Restricts each segment's query to the systems kept by getSystemList under the key
     * "systemList".
     */
    @Override
    public void getSegmentCondMap(PartitionContext partitionContext, Map<String, Object> map) {
        super.getSegmentCondMap(partitionContext, map);
        map.put("systemList", partitionContext.getParam("systemList"));
    }

    /**
     * Each chunk reads the run date, period and branch map once, and all rows in the chunk share
     * them.
     */
    public void writeChunk(StepContext stepContext, List<BsGlPostSource> item) {
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        List<BsGlPost> bsGlPostList = new ArrayList<>();
        List<GlErrorPostHist> glErrorPostHists = new ArrayList<>();
        // Local to this chunk: the distinct system ids that had at least one failing row.
        // Unrelated to the step-level systemList parameter.
        List<String> systemList = new ArrayList<>();
        Map<String, GlFmBranch> fmBranchMap = acMappingParamInitComponent.dealGlBranch();
        for (BsGlPostSource bsGlPostSource : item) {
            try {
                BsGlPost bsGlPost = entryService.convertEntry(bsGlPostSource, fmBranchMap);
                // A probe carrying only the five match keys plus dataType "POST". selectList with
                // it serves as an existence check against rows already stored.
                BsGlPost bsGlPostPo = new BsGlPost();
                bsGlPostPo.setPostDate(bsGlPost.getPostDate());
                bsGlPostPo.setReference(bsGlPost.getReference());
                bsGlPostPo.setGlCode(bsGlPost.getGlCode());
                bsGlPostPo.setCrDrInd(bsGlPost.getCrDrInd());
                bsGlPostPo.setAmount(bsGlPost.getAmount());
                bsGlPostPo.setDataType("POST");
                List<BsGlPost> postExistList = bsGlPostDao.selectList(bsGlPostPo);
                // A row is inserted only if it is absent from the table and from this chunk's
                // pending list. For example, two source rows with equal postDate, reference,
                // glCode, crDrInd and amount in one chunk produce a single insert.
                if (BusiUtil.isNull(postExistList) && !containsPost(bsGlPostList, bsGlPostPo)) {
                    bsGlPost.setDataFlag("EOD");
                    bsGlPost.setStatus("O");
                    bsGlPost.setBalanceDealFlag("N");
                    bsGlPost.setAccountingDate(runDate);
                    bsGlPost.setPeriodNo(glSystem.getPeriodNo());
                    bsGlPost.setDataType("POST");
                    bsGlPostList.add(bsGlPost);
                }
            } catch (Exception e) {
                log.error(Arrays.toString(e.getStackTrace()));
                if (!systemList.contains(bsGlPostSource.getSystemId())) {
                    systemList.add(bsGlPostSource.getSystemId());
                }
                // The error record is built from the raw source row, because the converted entry
                // may not exist when convertEntry threw.
                BsGlPost bsGlPost = (BsGlPost) BsGlPostSourceToBsGlPostConvert.INSTANCE.to(bsGlPostSource);
                GlErrorPostHist glErrorPostHist = (GlErrorPostHist) BsGlPostToGlErrorPostHistConvert.INSTANCE.to(bsGlPost);
                glErrorPostHist.setGlIndexId(GlSequences.getGlErrorPostHistSeq());
                glErrorPostHist.setStatus("O");
                glErrorPostHist.setAccountingDate(runDate);
                // getMessage can be null, which concatenation renders as "null". The text is cut
                // to 4000 characters, so a 4100-character description keeps its first 4000.
                String errorDesc = e.getMessage() + e.toString();
                if (errorDesc.length() > 4000) {
                    errorDesc = errorDesc.substring(0, 4000);
                }
                glErrorPostHist.setErrorDesc(errorDesc);
                glErrorPostHists.add(glErrorPostHist);
            }
        }
        if (BusiUtil.isNotNull(bsGlPostList)) {
            // Successful rows are inserted even when other rows in the same chunk failed.
            // addBatchGlPostIndex is applied to the list before the insert.
            this.bsGlPostDao.insertAddBatch(this.glIndexCommon.addBatchGlPostIndex(bsGlPostList));
        }
        // Each failing system's three file types get the failure flag and message before the error
        // history rows are batch-inserted.
        if (BusiUtil.isNotNull(glErrorPostHists)) {
            for (String systemId : systemList) {
                List<String> fileTypeList = new ArrayList<>();
                fileTypeList.add(FileTypeEnum.EOD_POST.getCode());
                fileTypeList.add(FileTypeEnum.EOD_SUM_POST.getCode());
                fileTypeList.add(FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode());
                String errorDesc = "系统【" + systemId + "】会计流水并账失败";
                this.eodPostConsolidatedAccounts.updFileCheck(fileTypeList, systemId, true, errorDesc);
            } 
            this.glErrorPostHistDao.insertAddBatch(glErrorPostHists);
        } 
    }

    /**
     * Builds the system list again instead of reusing the partition value, so systems with sum
     * errors get their failure update again and are left out of this loop.
     */
    public void afterStep(PostPositionContext postPositionContext) {
        List<String> systemList = getSystemList();
        for (String systemId : systemList) {
            List<String> fileTypeList = new ArrayList<>();
            fileTypeList.add(FileTypeEnum.EOD_POST.getCode());
            fileTypeList.add(FileTypeEnum.EOD_SUM_POST.getCode());
            fileTypeList.add(FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode());
            eodPostConsolidatedAccounts.updFileCheck(fileTypeList, systemId, false, null);
        }
    }

    private List<String> getSystemList() {
        // The query name "selectByPostEndFlagY" differs from the "selectByPostEndFlag" query used
        // by the pre-deal step.
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectByPostEndFlagY");

        List<String> systemList = bsFileCheckList.stream().map(BsFileCheck::getSystemId).collect(Collectors.toList());
        if (BusiUtil.isNull(systemList)) {
            return new ArrayList<>();
        }

        Date runDate = glStor.getGlSystem().getRunDate();
        // Removing at index i shifts the next system into i, so i is decremented to re-check that
        // slot. With [A, B, C] and A in error, A is removed, i goes from 0 to -1 and back to 0,
        // and B is checked next.
        for (int i = 0; i < systemList.size(); i++) {
            List<BsEodPostSumError> bsEodPostSumErrors = bsEodPostSumErrorDao.errorData(runDate, systemList.get(i));
            if (BusiUtil.isNotNull(bsEodPostSumErrors)) {
                List<String> fileTypeList = new ArrayList<>();
                fileTypeList.add(FileTypeEnum.EOD_POST.getCode());
                fileTypeList.add(FileTypeEnum.EOD_SUM_POST.getCode());
                fileTypeList.add(FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode());
                String errorDesc = "系统【" + systemList.get(i) + "】发生额汇总金额核对失败";
                this.eodPostConsolidatedAccounts.updFileCheck(fileTypeList, systemList.get(i), true, errorDesc);
                systemList.remove(i);
                i--;
            }
        }
        return systemList;
    }

    /**
     * Linear scan, so a chunk of n new entries costs up to n²/2 comparisons. Objects.equals treats
     * two null fields as equal, so entries missing the same key still count as duplicates.
     */
    private boolean containsPost(List<BsGlPost> bsGlPostList, BsGlPost bsGlPostPo) {
        for (BsGlPost post : bsGlPostList) {
            if (Objects.equals(post.getPostDate(), bsGlPostPo.getPostDate())
                    && Objects.equals(post.getReference(), bsGlPostPo.getReference())
                    && Objects.equals(post.getGlCode(), bsGlPostPo.getGlCode())
                    && Objects.equals(post.getCrDrInd(), bsGlPostPo.getCrDrInd())
                    && Objects.equals(post.getAmount(), bsGlPostPo.getAmount())) {
                return true;
            }
        }
        return false;
    }

    private List<BsGlPost> buildPost(List<BsGlPostSource> bsGlPostSourceList) {
        List<BsGlPost> bsGlPosts = new ArrayList<>();
        GlSystem glSystem = this.glStor.getGlSystem();
        for (BsGlPostSource bsGlPostSource : bsGlPostSourceList) {
            BsGlPost bsGlPost = (BsGlPost) BsGlPostSourceToBsGlPostConvert.INSTANCE.to(bsGlPostSource);
            bsGlPost.setIndexId(GlSequences.getBsGlPostIndex());
            bsGlPost.setReference(bsGlPostSource.getChannelSeqNo());
            bsGlPost.setClientNo(bsGlPostSource.getBranch());
            bsGlPost.setSeqNo("1");
            bsGlPost.setStatus("O");
            bsGlPost.setProfitCenter("99");
            bsGlPost.setAmtType("BAL");
            bsGlPost.setValueDate(bsGlPostSource.getPostDate());
            bsGlPost.setAccountingNo("glCheck");
            bsGlPost.setSendSystem(bsGlPostSource.getSystemId());
            bsGlPost.setUnReal("N");
            bsGlPost.setPeriodNo(glSystem.getPeriodNo());
            bsGlPost.setCompany(glSystem.getCompany());
            bsGlPost.setGroupClient("BOS001");
            bsGlPost.setDataFlag("EOD");
            bsGlPost.setBalanceDealFlag("N");
            bsGlPost.setAccountingDate(glSystem.getRunDate());
            bsGlPost.setDataType("POST");
            bsGlPost.setMarketingProd((String) BusiUtil.nvl(bsGlPostSource.getMarketingProd(), bsGlPostSource.getBusiProd()));
            bsGlPost.setProdType((String) BusiUtil.nvl(bsGlPostSource.getProdType(), "ALL"));
            bsGlPost.setSourceType((String) BusiUtil.nvl(bsGlPostSource.getSourceModule(), "ALL"));
            if (BusiUtil.isEquals(bsGlPostSource.getCrDrInd(), "D")) {
                bsGlPost.setTranType("DEBT");
                bsGlPost.setEventType("DEBT");
            } else {
                bsGlPost.setTranType("CRET");
                bsGlPost.setEventType("CRET");
            }
            bsGlPosts.add(bsGlPost);
        }
        return bsGlPosts;
    }
}
