/*
 * Posts end-of-day CRK detail source rows into the GL post table, one chunk at a time, but only
 * after a gate that produces no segments at all. The gate closes when the file-check query returns
 * no rows, or when summary-amount errors exist for the run date. getSegmentList decides whether
 * the framework gets any segments. writeChunk then converts each source row through EntryService,
 * drops rows already posted, batch-inserts the rest and stores per-row failures. Each failure
 * path, and afterStep, calls updFileCheck for the same detail, summary and amount-sum file types
 * of system CRK.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.business.entry.AcMappingParamInitComponent;
import com.dalnovex.accounting.dbmodel.BsEodPostError;
import com.dalnovex.accounting.dbmodel.BsEodPostSource;
import com.dalnovex.accounting.dbmodel.BsEodPostSumError;
import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.api.EntryService;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostErrorDao;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostSumErrorDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.fileaccess.api.EodPostConsolidatedAccounts;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service("eodPostConsolidatedAccountStep")
public class EodPostConsolidatedAccountStep  extends BaseSegmentStep<BsEodPostSource,BsEodPostSource> {

    private static final Logger log = LoggerFactory.getLogger(EodPostConsolidatedAccountStep.class);

    @Resource
    private BsFileCheckDao bsFileCheckDao;

    @Resource
    private GlStor glStor;

    @Resource
    private BsGlPostDao bsGlPostDao;

    @Resource
    private BsEodPostSumErrorDao bsEodPostSumErrorDao;

    /**
     * Updates file-check status for a list of file types of one system; every call in this class
     * passes the same three file types.
     */
    @Resource
    private EodPostConsolidatedAccounts eodPostConsolidatedAccounts;

    /**
     * Supplies the branch map handed to every entry conversion in a chunk.
     */
    @Resource
    private AcMappingParamInitComponent acMappingParamInitComponent;

    @Resource
    private BsEodPostErrorDao bsEodPostErrorDao;

    /**
     * Turns a source row into a GL post using the branch map and system settings; any exception it
     * throws becomes an error row for that source.
     */
    @Resource
    private EntryService entryService;
    
    @Override
    public List<Segment> getSegmentList(PartitionContext partitionContext, DataLocation dataLocation) {
        // With no file-check row from this query there is nothing to post, so an empty segment
        // list is returned and no chunk is ever written.
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectByPostCRKEndFlagY");
        if (BusiUtil.isNull(bsFileCheckList)) return new ArrayList<>();
        Date runDate = glStor.getGlSystem().getRunDate();
        // Summary amount errors recorded for this run date and CRK block posting: the three file
        // types are flagged with an error text, and no segments are produced, so no detail row is
        // posted against a summary that failed its check.
        List<BsEodPostSumError> bsEodPostSumErrors = bsEodPostSumErrorDao.errorData(runDate, FileSystemEnum.CRK.getCode());
        if (BusiUtil.isNotNull(bsEodPostSumErrors)){
            List<String> fileTypeList = new ArrayList<>();
            fileTypeList.add(FileTypeEnum.EOD_POST_CRK.getCode());
            fileTypeList.add(FileTypeEnum.EOD_SUM_POST_CRK.getCode());
            fileTypeList.add(FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode());
            String errorDesc = "系统【"+FileSystemEnum.CRK.getCode()+"】发生额汇总金额核对失败";
            eodPostConsolidatedAccounts.updFileCheck(fileTypeList, FileSystemEnum.CRK.getCode(),true, errorDesc);
            return new ArrayList<>();
        }
        // The base class builds segments only when both gates above pass.
        return super.getSegmentList(partitionContext, dataLocation);
    }

    public void writeChunk(StepContext stepContext, List<BsEodPostSource> item) {
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        // The branch map is fetched once per chunk and shared by every conversion in it.
        Map<String, GlFmBranch> fmBranchMap = this.acMappingParamInitComponent.dealGlBranch();
        List<BsGlPost> bsGlPostList = new ArrayList<>();
        List<BsEodPostError> bsEodPostErrorList = new ArrayList<>();
        // Holds keys of rows accepted in this chunk; a List key compares element by element, so
        // two rows with equal post date, channel sequence, GL code, indicator and amount give
        // equal keys.
        Set<List<Object>> chunkKeys = new HashSet<>();
        for (BsEodPostSource bsEodPostSource :item) {
            try {
                // Conversion runs before the duplicate check, so a row that fails to convert is
                // recorded as an error even if an equal row was already posted.
                BsGlPost bsGlPost = entryService.convertEntry(bsEodPostSource, fmBranchMap,glSystem);

                //查询是否是重复数据
                BsGlPost bsGlPostPo = new BsGlPost();
                bsGlPostPo.setPostDate(bsEodPostSource.getPostDate());
                bsGlPostPo.setChannelSeqNo(bsEodPostSource.getChannelSeqNo());
                bsGlPostPo.setGlCode(bsEodPostSource.getGlCode());
                bsGlPostPo.setCrDrInd(bsEodPostSource.getCrDrInd());
                bsGlPostPo.setAmount(bsEodPostSource.getAmount());
                bsGlPostPo.setDataType("POST");
                // A row counts as already posted when post date, channel sequence, GL code,
                // debit/credit indicator, amount and data type POST all match. Such rows are
                // skipped without an error. Rows are inserted only after the loop, so a row
                // matching one already taken in this chunk is skipped as well.
                List<BsGlPost> postExistList = this.bsGlPostDao.selectList(bsGlPostPo);
                // Data type is left out of the key because every row accepted below is given data
                // type POST.
                List<Object> chunkKey = Arrays.asList(bsEodPostSource.getPostDate(), bsEodPostSource.getChannelSeqNo(),
                        bsEodPostSource.getGlCode(), bsEodPostSource.getCrDrInd(), bsEodPostSource.getAmount());

                // The && short-circuits, so a key enters the set only when the table has no match;
                // a row found in the table leaves the set unchanged.
                if (BusiUtil.isNull(postExistList) && chunkKeys.add(chunkKey)){
                    // These values replace whatever conversion produced: status O, balance flag N,
                    // accounting date set to the run date, and period taken from the system row.
                    bsGlPost.setDataFlag("EOD");
                    bsGlPost.setStatus("O");
                    bsGlPost.setBalanceDealFlag("N");
                    bsGlPost.setAccountingDate(runDate);
                    bsGlPost.setPeriodNo(glSystem.getPeriodNo());
                    bsGlPost.setDataType("POST");
                    //记账流水
                    bsGlPostList.add(bsGlPost);
                }
            }catch (Exception e){
                // Exceptions are caught per row, so one bad row does not stop the rest of the
                // chunk.
                log.error(Arrays.toString(e.getStackTrace()));
                BsEodPostError bsEodPostError = new BsEodPostError();
                // The error row takes its fields from the source by matching property name.
                BeanUtils.copyProperties(bsEodPostSource,bsEodPostError);
                // With a null message the text starts with the literal null, because string
                // concatenation renders null that way.
                String errorDesc = e.getMessage() + e.toString();
                // The description is capped at 4000 characters; a 4500-character text keeps only
                // its first 4000.
                if (errorDesc.length() > 4000) errorDesc = errorDesc.substring(0, 4000);
                bsEodPostError.setErrorDesc(errorDesc);
                bsEodPostErrorList.add(bsEodPostError);
            }
        }
        if (BusiUtil.isNotNull(bsGlPostList)) {
            // Posts are inserted before errors are handled, so the accepted rows of a chunk are
            // stored even when other rows in it failed.
            this.bsGlPostDao.insertAddBatch(bsGlPostList);
        }
        if (BusiUtil.isNotNull(bsEodPostErrorList)){
            List<String> fileTypeList = new ArrayList<>();
            fileTypeList.add(FileTypeEnum.EOD_POST_CRK.getCode());
            fileTypeList.add(FileTypeEnum.EOD_SUM_POST_CRK.getCode());
            fileTypeList.add(FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode());
            String errorDesc = "系统【"+FileSystemEnum.CRK.getCode()+"】会计流水并账失败";
            // Any failed row marks the three file types failed with a CRK consolidation error
            // text, and then the error rows are stored.
            eodPostConsolidatedAccounts.updFileCheck(fileTypeList, FileSystemEnum.CRK.getCode(),true, errorDesc);
            this.bsEodPostErrorDao.insertAddBatch(bsEodPostErrorList);
        }
    }

    /**
     * Calls updFileCheck for the same three file types with false and no description, the
     * counterpart of the true-with-description calls made on failure.
     */
    public void afterStep(PostPositionContext postPositionContext) {
        List<String> fileTypeList = new ArrayList<>();
        fileTypeList.add(FileTypeEnum.EOD_POST_CRK.getCode());
        fileTypeList.add(FileTypeEnum.EOD_SUM_POST_CRK.getCode());
        fileTypeList.add(FileTypeEnum.EOD_POST_AMOUNT_SUM.getCode());
        eodPostConsolidatedAccounts.updFileCheck(fileTypeList, FileSystemEnum.CRK.getCode(),false, null);
	}

    /**
     * 构建数据
     */
    private List<BsGlPost> buildPost(List<BsEodPostSource> bsEodPostSourceList){
        // Builds one GL post per source row by copying matching properties, then setting reference
        // and trade number from the channel sequence, client number from the branch, and fixed
        // product, company and period values.
        List<BsGlPost> bsGlPosts = new ArrayList<>();
        GlSystem glSystem = this.glStor.getGlSystem();
        for (BsEodPostSource bsEodPostSource :bsEodPostSourceList
             ) {
            BsGlPost bsGlPost = new BsGlPost();
            BeanUtils.copyProperties(bsEodPostSource,bsGlPost);
            // Each post draws its own index id from the sequence.
            bsGlPost.setIndexId(GlSequences.getBsGlPostIndex());
            bsGlPost.setReference(bsEodPostSource.getChannelSeqNo());
            bsGlPost.setClientNo(bsEodPostSource.getBranch());
            bsGlPost.setSeqNo("1");
            bsGlPost.setStatus("O");
            bsGlPost.setProfitCenter("99");
            bsGlPost.setAmtType("BAL");
            bsGlPost.setValueDate(bsEodPostSource.getPostDate());
            bsGlPost.setAccountingNo("glCheck");
            bsGlPost.setSystemId(FileSystemEnum.CRK.getCode());
            bsGlPost.setUnReal("N");
            bsGlPost.setPeriodNo(glSystem.getPeriodNo());
            bsGlPost.setCompany(glSystem.getCompany());
            bsGlPost.setGroupClient("BOS001");
            bsGlPost.setTradeNo(bsEodPostSource.getChannelSeqNo());
            bsGlPost.setDataFlag("EOD");
            bsGlPost.setBalanceDealFlag("N");
            bsGlPost.setAccountingDate(glSystem.getRunDate());
            bsGlPost.setDataType("POST");
            bsGlPost.setBusiProd(bsEodPostSource.getCardProdNo());
            bsGlPost.setMarketingProd(bsEodPostSource.getCardProdNo());
            bsGlPost.setProdType(bsEodPostSource.getCardProdType());
            bsGlPost.setSourceType("ALL");
            // Indicator D maps to DEBT for both transaction and event type; any other indicator
            // gives CRET.
            if (BusiUtil.isEquals(bsEodPostSource.getCrDrInd(),"D")){
                bsGlPost.setTranType("DEBT");
                bsGlPost.setEventType("DEBT");
            }else {
                bsGlPost.setTranType("CRET");
                bsGlPost.setEventType("CRET");
            }

            bsGlPosts.add(bsGlPost);
        }
        return bsGlPosts;
    }

}
