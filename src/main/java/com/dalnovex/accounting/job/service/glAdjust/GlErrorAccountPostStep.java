/*
 * Posts manual adjustment entries for error-account records as one batch step. The selectByDate
 * query is given status B, deal status N, and the system run date and next run date as start and
 * end bounds. exe loads each header's detail rows and hands them to dealOneRecord, which builds
 * one BsGlPost per detail and passes the whole set through the VAT input-tax service. Each header
 * is then marked S on success, or F with the exception text appended to its description. After the
 * loop, every header is updated in one batch and all collected posting entries are inserted in one
 * batch.
 */
package com.dalnovex.accounting.job.service.glAdjust;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlErrorAccountPostDetail;
import com.dalnovex.accounting.dbmodel.GlErrorAccountPostInfo;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorAccountPostDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorAccountPostInfoDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("glErrorAccountPostStep")
public class GlErrorAccountPostStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(GlErrorAccountPostStep.class);

    /**
     * Cap on the stored record description after an error is appended; for example, a
     * 2400-character description plus 200 characters of exception text gives 2600, which is cut to
     * the first 2500.
     */
    private static final int MAX_INDEX = 2500;

    @Resource
    private GlStor glStor;

    @Resource
    private IVatService iVatService;

    @Resource
    private BsGlPostDao bsGlPostDao;

    @Resource
    private GlErrorAccountPostInfoDao glErrorAccountPostInfoDao;

    @Resource
    private GlErrorAccountPostDetailDao glErrorAccountPostDetailDao;


    @Override
    public void exe(NormalStepContext batchContext) {
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        Date nextRunDate = glSystem.getNextRunDate();
        HashMap<String, Object> queryParam = new HashMap<String, Object>();
        queryParam.put("status", "B");
        queryParam.put("dealStatus", "N");
        queryParam.put("startDate", runDate);
        queryParam.put("endDate", nextRunDate);
        List<GlErrorAccountPostInfo> glErrorAccountPostInfoList = glErrorAccountPostInfoDao.selectList("selectByDate",queryParam);
        // With no matching headers the step ends here, so nothing is updated or inserted.
        if (BusiUtil.isNull(glErrorAccountPostInfoList)) {
            return;
        }
        // Collects entries from every successful record so that they are inserted together after
        // all headers are processed.
        List<BsGlPost> glPostList = new ArrayList<BsGlPost>();
        for (GlErrorAccountPostInfo glErrorAccountPostInfo : glErrorAccountPostInfoList) {
            GlErrorAccountPostDetail param = new GlErrorAccountPostDetail();
            param.setRecordId(glErrorAccountPostInfo.getRecordId());
            // Details are looked up by the header's record id alone.
            List<GlErrorAccountPostDetail> glErrorAccountPostDetailList = glErrorAccountPostDetailDao.selectList(param);
            // A failure inside dealOneRecord affects only this header. Because addAll runs only
            // after dealOneRecord returns, a failed record contributes no entries, and the loop
            // moves on to the next header.
            try {
                glPostList.addAll(dealOneRecord(glErrorAccountPostInfo, runDate,glErrorAccountPostDetailList,glSystem));
                glErrorAccountPostInfo.setDealStatus("S");
            } catch (Exception e) {
                // Java string concatenation turns a null description into the text "null" ahead of
                // the exception text.
                String errorDesc = glErrorAccountPostInfo.getRecordDesc() + e.toString();
                if (errorDesc.length() > MAX_INDEX) {
                    glErrorAccountPostInfo.setRecordDesc(errorDesc.substring(0, MAX_INDEX));
                } else {
                    glErrorAccountPostInfo.setRecordDesc(errorDesc);
                }
                glErrorAccountPostInfo.setDealStatus("F");
            }
        }
        // Headers marked S and headers marked F are written back together in one batch.
        glErrorAccountPostInfoDao.updateAddBatch(glErrorAccountPostInfoList);
        // The insert is skipped when no record produced any entries.
        if (BusiUtil.isNotNull(glPostList)){
            bsGlPostDao.insertAddBatch(glPostList);
        }
    }

    /**
     * Returns an empty list when a header has no details, so exe still marks that header S with
     * nothing to post. Otherwise it returns the list produced by the VAT service rather than the
     * list built here.
     */
    private List<BsGlPost> dealOneRecord(GlErrorAccountPostInfo accountPostInfo, Date runDate, List<GlErrorAccountPostDetail> accountPostDetails, GlSystem glSystem) {
        List<BsGlPost> glPostList = new ArrayList<BsGlPost>();
        if (BusiUtil.isNull(accountPostDetails)){
            return glPostList;
        }
        for (GlErrorAccountPostDetail accountDetail : accountPostDetails){
            BsGlPost bsGlPost = new BsGlPost();
            // Every detail gets its own index id from the sequence, even when several details
            // share one header.
            bsGlPost.setIndexId(GlSequences.getBsGlPostIndex());
            bsGlPost.setChannelSeqNo(accountDetail.getChannelSeqNo());
            bsGlPost.setReference(accountDetail.getReference());
            bsGlPost.setBranch(accountDetail.getBranch());
            // Source branch is copied from the same detail branch as branch.
            bsGlPost.setSourceBranch(accountDetail.getBranch());
            // Accounting and channel dates are always the run date. Post date and value date use
            // the detail's own dates and fall back to the run date only when those are null.
            bsGlPost.setAccountingDate(glSystem.getRunDate());
            bsGlPost.setUserId(accountPostInfo.getCreateUserId());
            bsGlPost.setHandleAccountFlag("Y");
            bsGlPost.setSumBookFlag("N");
            // When the detail has no system id, the fallback is GLS; the same fallback is used for
            // system id and send system below.
            bsGlPost.setBlameSystemId((String)BusiUtil.nvl(accountDetail.getSystemId(),"GLS"));
            bsGlPost.setBusinessUnit(accountPostInfo.getBusinessUnit());
            bsGlPost.setCcy(accountDetail.getCcy());
            bsGlPost.setGlCode(accountDetail.getGlCode());
            bsGlPost.setClientNo(accountDetail.getClientNo());
            bsGlPost.setClientType(accountDetail.getClientType());
            bsGlPost.setAcctInternalKey(accountDetail.getAcctInternalKey());
            bsGlPost.setSourceType(accountDetail.getSourceType());
            bsGlPost.setProfitCenter(accountDetail.getProfitCenter());
            bsGlPost.setSeqNo(accountDetail.getSeqNo());
            bsGlPost.setPostDate((Date) BusiUtil.nvl(accountDetail.getPostDate(),glSystem.getRunDate()));
            bsGlPost.setValueDate((Date)BusiUtil.nvl(accountDetail.getValueDate(),glSystem.getRunDate()));
            bsGlPost.setChannelDate(glSystem.getRunDate());
            bsGlPost.setCrDrInd(accountDetail.getCrDrInd());
            bsGlPost.setAmount(accountDetail.getAmount());
            bsGlPost.setTradeNo(accountDetail.getChannelSeqNo());
            bsGlPost.setAccountingStatus(accountDetail.getAccountingStatus());
            // These optional fields are copied only when the detail holds a value, so otherwise
            // the entry keeps whatever BsGlPost has by default.
            if (BusiUtil.isNotNull(accountDetail.getAmtType())){
                bsGlPost.setAmtType(accountDetail.getAmtType());
            }
            if (BusiUtil.isNotNull(accountDetail.getBaseAcctNo())){
                bsGlPost.setBaseAcctNo(accountDetail.getBaseAcctNo());
            }
            if (BusiUtil.isNotNull(accountDetail.getAcctClientNo())){
                bsGlPost.setAcctClientNo(accountDetail.getAcctClientNo());
            }
            if (BusiUtil.isNotNull(accountDetail.getFlatRate())){
                bsGlPost.setFlatRate(accountDetail.getFlatRate());
            }
            if (BusiUtil.isNotNull(accountDetail.getCustRate())){
                bsGlPost.setCustRate(accountDetail.getCustRate());
            }
            if (BusiUtil.isNotNull(accountDetail.getOthCcy())){
                bsGlPost.setOthCcy(accountDetail.getOthCcy());
            }
            if (BusiUtil.isNotNull(accountDetail.getOthAmount())){
                bsGlPost.setOthAmount(accountDetail.getOthAmount());
            }
            // Without an explicit event type, the credit/debit indicator decides it: "C" gives
            // CRET, and any other value, including null, gives DEBT.
            if (BusiUtil.isNotNull(accountDetail.getEventType())){
                bsGlPost.setEventType(accountDetail.getEventType());
            }else if (BusiUtil.isEquals(bsGlPost.getCrDrInd(),"C")){
                bsGlPost.setEventType("CRET");
            }else {
                bsGlPost.setEventType("DEBT");
            }
            // Transaction type uses the same fallback as event type: CRET for indicator "C" and
            // DEBT otherwise.
            if (BusiUtil.isNotNull(accountDetail.getTranType())){
                bsGlPost.setTranType(accountDetail.getTranType());
            }else if (BusiUtil.isEquals(bsGlPost.getCrDrInd(),"C")){
                bsGlPost.setTranType("CRET");
            }else {
                bsGlPost.setTranType("DEBT");
            }
            // Source module and source type are fixed to GL whatever the detail holds, which
            // replaces the source type copied earlier.
            bsGlPost.setSourceModule("GL");
            bsGlPost.setSourceType("GL");
            bsGlPost.setSystemId((String) BusiUtil.nvl(accountDetail.getSystemId(), "GLS"));
            bsGlPost.setSendSystem((String)BusiUtil.nvl(accountDetail.getSendSystem(),"GLS"));
            bsGlPost.setCompany(accountDetail.getCompany());
            // Without a narrative, the entry gets the fixed manual-adjustment label followed by
            // the header's record id; for example, record id 88 gives the label then "88".
            bsGlPost.setNarrative((String)BusiUtil.nvl(accountDetail.getNarrative(),"手工调账"+accountPostInfo.getRecordId()));
            bsGlPost.setReversal(accountDetail.getReversal());
            bsGlPost.setPeriodNo(glSystem.getPeriodNo());
            bsGlPost.setStatus("O");
            bsGlPost.setBalanceDealFlag("N");
            bsGlPost.setUnReal("N");
            bsGlPost.setZzxTaxFlag(accountDetail.getZzxTaxFlag());
            // The timestamp is taken separately for each entry with microsecond precision, so
            // entries from one record can differ.
            bsGlPost.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            // Product dimensions that are missing on the detail default to ALL.
            bsGlPost.setMarketingProd((String) BusiUtil.nvl(accountDetail.getMarketingProd(), "ALL"));
            bsGlPost.setBusiProd((String)BusiUtil.nvl(accountDetail.getBusiProd(),"ALL"));
            bsGlPost.setProdType((String)BusiUtil.nvl(accountDetail.getProdType(),"ALL"));
            bsGlPost.setTranCategory(accountDetail.getTranCategory());
            bsGlPost.setAccountingNo("NO");
            bsGlPost.setGroupClient("BOS001");
            bsGlPost.setUnionRef(accountDetail.getUnionRef());
            glPostList.add(bsGlPost);
        }
        // Entries go to the VAT input-tax service only when there are any, and the list it returns
        // is what exe inserts.
        List<BsGlPost> finalGlPostList = new ArrayList<BsGlPost>();
        if (BusiUtil.isNotNull(glPostList)){
            finalGlPostList = iVatService.inpTaxService(glPostList);
        }

        return finalGlPostList;
    }
}
