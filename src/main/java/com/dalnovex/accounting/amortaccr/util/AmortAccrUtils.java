/*
 * Builds the unposted transaction history record for one amortization accrual, using the history
 * row for amounts and references, the branch for the booking branch, and GlSystem for the date.
 */
package com.dalnovex.accounting.amortaccr.util;

import com.dalnovex.accounting.dbmodel.AmortHist;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dict.AcSourceTypeDict;
import com.dalnovex.accounting.util.BusiUtil;

/**
 * 摊销计提的记账流水
 */
public final class AmortAccrUtils {

    private static final String SYSTEM_ID = "GL";
    private static final String EVENT_TYPE = "AMORT";

    private AmortAccrUtils() {
    }

    /**
     * 一次摊销计提的交易流水：账务产品为收支项目(ieItem)，金额类型为收支类型(ieType)，记入机构的核算机构，会计日期入账
     */
    public static BsGlTranHist createBsGlTranHist(GlSystem glSystem, AmortHist amortHist, GlFmBranch glFmBranch) {
        BsGlTranHist bsGlTranHist = new BsGlTranHist();
        bsGlTranHist.setSystemId(SYSTEM_ID);
        // The channel sequence number fills both the GL sequence and the channel sequence fields.
        bsGlTranHist.setGlSeqNo(amortHist.getChannelSeqNo());
        bsGlTranHist.setChannelSeqNo(amortHist.getChannelSeqNo());
        bsGlTranHist.setReference(amortHist.getReference());
        bsGlTranHist.setTranDate(glSystem.getRunDate());
        // The accounting branch is used when it is set; otherwise the record falls back to the
        // branch itself.
        bsGlTranHist.setBranch(BusiUtil.nvl(glFmBranch.getAccountingBranch(), glFmBranch.getBranch()));
        bsGlTranHist.setCcy(amortHist.getCurrency());
        bsGlTranHist.setCompany(amortHist.getCompany());
        bsGlTranHist.setAmount(amortHist.getAmortAcrAmount());
        // Always a debit, and the income or expense item fills both the product type and the
        // business product.
        bsGlTranHist.setCrDrInd("D");
        bsGlTranHist.setProdType(amortHist.getIeItem());
        bsGlTranHist.setBusiProd(amortHist.getIeItem());
        bsGlTranHist.setAmtType(amortHist.getIeType());
        bsGlTranHist.setEventType(EVENT_TYPE);
        bsGlTranHist.setTranType(EVENT_TYPE);
        bsGlTranHist.setSourceType(AcSourceTypeDict.SOURCE_TYPE_GL.getSourceType());
        bsGlTranHist.setNarrative("摊销计提" + amortHist.getAmortId());
        // The record is created with post flag N; this class does not post it.
        bsGlTranHist.setPostFlag("N");
        return bsGlTranHist;
    }
}
