/*
 * Turns BsGlPostVat rows for the CST system into BsGlPost postings and records the rows that
 * cannot be converted. getSegmentList gates the step: it yields no segments unless BsFileCheck
 * rows match "selectByPostCSTEndFlagY", and it also yields none, after marking the three CST file
 * types failed, when BsEodPostSumErrorDao reports summary errors for the run date. writeChunk
 * converts each row, skips rows already stored or repeated in the chunk, batch-inserts the rest
 * and writes failures to GlErrorPostHist; afterStep then calls updFileCheck for the same three
 * file types with the failure flag false.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.BsEodPostSumError;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostVat;
import com.dalnovex.accounting.dbmodel.GlErrorPostHist;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.api.EntryService;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostSumErrorDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorPostHistDao;
import com.dalnovex.accounting.engine.fileaccess.api.EodPostConsolidatedAccounts;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.DataLocation;
import com.dalnovex.comet.batch.model.PartitionContext;
import com.dalnovex.comet.batch.model.PostPositionContext;
import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("eodPostCSTConsolidatedAccountStep")
public class EodPostCSTConsolidatedAccountStep extends BaseSegmentStep<BsGlPostVat, BsGlPostVat> {
    private static final Logger log = LoggerFactory.getLogger(EodPostCSTConsolidatedAccountStep.class);

    @Resource
    private BsFileCheckDao bsFileCheckDao;
    @Resource
    private GlStor glStor;
    @Resource
    private BsEodPostSumErrorDao bsEodPostSumErrorDao;
    @Resource
    private GlErrorPostHistDao glErrorPostHistDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private EntryService entryService;
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private EodPostConsolidatedAccounts eodPostConsolidatedAccounts;

    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectByPostCSTEndFlagY");
        if (BusiUtil.isNull(bsFileCheckList)) {
            return new ArrayList<>();
        }
        Date runDate = glStor.getGlSystem().getRunDate();
        List<BsEodPostSumError> bsEodPostSumErrors = bsEodPostSumErrorDao.errorData(runDate, FileSystemEnum.CST.getCode());
        // Any errorData row for this run date and CST refuses consolidation for the whole run: the
        // three file types go to updFileCheck with the failure flag true and a description naming
        // the system, and no segment is produced.
        if (BusiUtil.isNotNull(bsEodPostSumErrors)) {
            List<String> fileTypeList = new ArrayList<>();
            fileTypeList.add(FileTypeEnum.EOD_POST_CST.getCode());
            fileTypeList.add(FileTypeEnum.EOD_SUM_POST_CST.getCode());
            fileTypeList.add(FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode());
            String errorDesc = "系统【" + FileSystemEnum.CST.getCode() + "】发生额汇总金额核对失败";
            eodPostConsolidatedAccounts.updFileCheck(fileTypeList, FileSystemEnum.CST.getCode(), true, errorDesc);
            return new ArrayList<>();
        }
        return super.getSegmentList(partitionContext, dataLocation);
    }

    public void writeChunk(StepContext stepContext, List<BsGlPostVat> bsGlPostVatList) {
        if (BusiUtil.isNull(bsGlPostVatList)) {
            return;
        }
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        List<BsGlPost> bsGlPostPos = new ArrayList<>();
        List<GlErrorPostHist> glErrorPostHists = new ArrayList<>();
        // The branch map is loaded once per chunk and shared by every convertEntry call in it.
        Map<String, GlFmBranch> fmBranchMap = acMappingParamInitComponent.dealGlBranch();
        // Holds the five-field identity (post date, channel sequence number, GL code, credit/debit
        // indicator, amount) of rows accepted in this chunk only.
        Set<List<Object>> chunkKeys = new HashSet<>();
        for (BsGlPostVat bsGlPostVat : bsGlPostVatList) {
            try {
                // Conversion runs before the duplicate test, so a row that fails conversion lands
                // in the error list even if an identical posting is already stored.
                BsGlPost bsGlPost = entryService.convertEntry(bsGlPostVat, fmBranchMap, glSystem);
                // 是否已处理
                BsGlPost bsGlPostPo = new BsGlPost();
                // The probe carries the same five fields as chunkKey plus dataType POST, so
                // selectList looks for POST rows already stored for this entry.
                bsGlPostPo.setPostDate(bsGlPostVat.getPostDate());
                bsGlPostPo.setChannelSeqNo(bsGlPostVat.getChannelSeqNo());
                bsGlPostPo.setGlCode(bsGlPostVat.getGlCode());
                bsGlPostPo.setCrDrInd(bsGlPostVat.getCrDrInd());
                bsGlPostPo.setAmount(bsGlPostVat.getAmount());
                bsGlPostPo.setDataType("POST");
                List<BsGlPost> postExistList = bsGlPostDao.selectList(bsGlPostPo);
                List<Object> chunkKey = Arrays.asList(bsGlPostVat.getPostDate(), bsGlPostVat.getChannelSeqNo(),
                        bsGlPostVat.getGlCode(), bsGlPostVat.getCrDrInd(), bsGlPostVat.getAmount());
                // Because && short-circuits, chunkKeys.add runs only when the table has no match;
                // add returns false for a repeat, so two identical rows in one chunk with nothing
                // stored yield a single insert.
                if (BusiUtil.isNull(postExistList) && chunkKeys.add(chunkKey)) {
                    // Accepted rows get data flag EOD, status O and balance deal flag N, the same
                    // values buildErrorPost puts on error rows, plus the run date and period
                    // number from GlSystem.
                    bsGlPost.setDataFlag("EOD");
                    bsGlPost.setStatus("O");// 未平
                    bsGlPost.setBalanceDealFlag("N");
                    bsGlPost.setAccountingDate(runDate);
                    bsGlPost.setPeriodNo(glSystem.getPeriodNo());
                    bsGlPost.setDataType("POST");
                    bsGlPostPos.add(bsGlPost);
                }
            } catch (Exception e) {
                log.error(Arrays.toString(e.getStackTrace()));
                GlErrorPostHist glErrorPostHist = buildErrorPost(bsGlPostVat, glSystem);
                String errorDesc = e.getMessage() + e.toString();
                // The description joins the message and toString; one 4500 characters long keeps
                // only its first 4000.
                if (errorDesc.length() > 4000) {
                    errorDesc = errorDesc.substring(0, 4000);
                }
                glErrorPostHist.setErrorDesc(errorDesc);
                glErrorPostHists.add(glErrorPostHist);
            }
        }
        if (BusiUtil.isNotNull(bsGlPostPos)) {
            // Inserts happen once per chunk, after addBatchGlPostIndex has processed the collected
            // list.
            bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(bsGlPostPos));
        }
        if (BusiUtil.isNotNull(glErrorPostHists)) {
            // When any row failed, the three CST file types are marked failed with the
            // consolidation description before the error rows are inserted; the chunk's successful
            // rows were already inserted above.
            List<String> fileTypeList = new ArrayList<>();
            fileTypeList.add(FileTypeEnum.EOD_POST_CST.getCode());
            fileTypeList.add(FileTypeEnum.EOD_SUM_POST_CST.getCode());
            fileTypeList.add(FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode());
            String errorDesc = "系统【" + FileSystemEnum.CST.getCode() + "】会计流水并账失败";
            eodPostConsolidatedAccounts.updFileCheck(fileTypeList, FileSystemEnum.CST.getCode(), true, errorDesc);
            glErrorPostHistDao.insertAddBatch(glErrorPostHists);
        }
    }

    /**
     * Runs after the step with the same three file types, failure flag false and no description,
     * without looking at whether any chunk recorded errors.
     */
    public void afterStep(PostPositionContext postPositionContext) {
        List<String> fileTypeList = new ArrayList<>();
        fileTypeList.add(FileTypeEnum.EOD_POST_CST.getCode());
        fileTypeList.add(FileTypeEnum.EOD_SUM_POST_CST.getCode());
        fileTypeList.add(FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode());
        eodPostConsolidatedAccounts.updFileCheck(fileTypeList, FileSystemEnum.CST.getCode(), false, null);
    }

    /**
     * Fills most fields from the source row and fixes the rest: products ALL, currency CNY, profit
     * centre 99, sequence 1, system CST, and the run date for accounting, channel, value and
     * reversal dates; clientNo and acctClientNo both take the branch.
     */
    private GlErrorPostHist buildErrorPost(BsGlPostVat bsGlPostVat, GlSystem glSystem) {
        // 会计流水异常表
        GlErrorPostHist glErrorPostHist = new GlErrorPostHist();
        glErrorPostHist.setGlIndexId(GlSequences.getGlErrorPostHistSeq());
        glErrorPostHist.setAccountingDate(glSystem.getRunDate());
        glErrorPostHist.setAcctInternalKey(bsGlPostVat.getAcctInternalKey());
        glErrorPostHist.setAmount(bsGlPostVat.getAmount());
        glErrorPostHist.setAmtType("BAL");
        glErrorPostHist.setBalanceDealFlag("N");
        glErrorPostHist.setBaseAcctNo(bsGlPostVat.getBaseAcctNo());
        glErrorPostHist.setBranch(bsGlPostVat.getBranch());
        glErrorPostHist.setBusiProd("ALL");
        glErrorPostHist.setCcy("CNY");
        glErrorPostHist.setChannelDate(glSystem.getRunDate());
        glErrorPostHist.setChannelSeqNo(bsGlPostVat.getChannelSeqNo());
        glErrorPostHist.setClientNo(bsGlPostVat.getBranch());
        glErrorPostHist.setCompany(bsGlPostVat.getCompany());
        glErrorPostHist.setCrDrInd(bsGlPostVat.getCrDrInd());
        glErrorPostHist.setDataFlag("EOD");
        glErrorPostHist.setGlCode(bsGlPostVat.getGlCode());
        glErrorPostHist.setMarketingProd("ALL");
        glErrorPostHist.setNarrative(bsGlPostVat.getNarrative());
        glErrorPostHist.setPostDate(bsGlPostVat.getPostDate());
        glErrorPostHist.setProdType("ALL");
        glErrorPostHist.setProfitCenter("99");
        glErrorPostHist.setReference(bsGlPostVat.getChannelSeqNo());
        // Only "D" maps to DEBT; any other indicator, null included, falls to CRET.
        if ("D".equals(bsGlPostVat.getCrDrInd())) {
            glErrorPostHist.setTranType("DEBT");
            glErrorPostHist.setEventType("DEBT");
        } else {
            glErrorPostHist.setTranType("CRET");
            glErrorPostHist.setEventType("CRET");
        }
        // A source reversal flag of "1" becomes reversal Y and anything else N, while reversalFlag
        // itself is set to N in both cases.
        if ("1".equals(bsGlPostVat.getReversalFlag())) {
            glErrorPostHist.setReversal("Y");
        } else {
            glErrorPostHist.setReversal("N");
        }
        glErrorPostHist.setReversalFlag("N");
        glErrorPostHist.setReversalSeqNo(bsGlPostVat.getReversalSeqNo());
        glErrorPostHist.setReversalDate(glSystem.getRunDate());
        glErrorPostHist.setSeqNo("1");
        glErrorPostHist.setStatus("O");
        glErrorPostHist.setSystemId("CST");
        glErrorPostHist.setTradeNo(bsGlPostVat.getTradeNo());
        // The timestamp comes from the clock when the row is built, not from the source row.
        glErrorPostHist.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
        glErrorPostHist.setValueDate(glSystem.getRunDate());
        glErrorPostHist.setPeriodNo(glSystem.getPeriodNo());
        glErrorPostHist.setAcctClientNo(bsGlPostVat.getBranch());
        glErrorPostHist.setTendId(bsGlPostVat.getTendId());
        return glErrorPostHist;
    }
}
