/*
 * Flat record for one source-system business transaction. Lombok builds accessors and an
 * equals/hashCode over every listed field and leaves BasePo state out. sourceAmtType and amtType
 * have the same names as the two columns of a GlAmountMapping row, so the incoming and mapped
 * values travel together. BsGlTranHistBak and BsGlTranHistWipe extend this class.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 来源系统业务交易流水
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsGlTranHist extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private String glSeqNo;
    private Date tranDate;
    /**
     * indexId is a Long wrapper, so an unset key reads as null rather than 0.
     */
    private Long indexId;
    private String dataFlag;
    private String postFlag;
    private BigDecimal amount;
    private String amtType;
    private String sourceAmtType;
    private String accountingStatus;
    private String sourceAccountingStatus;
    private String tranTimestamp;
    private String reversal;
    private String reversalSeqNo;
    private String channelSeqNo;
    private String reference;
    private String baseAcctNo;
    private String narrative;
    private String sourceType;
    private String busiProd;
    private String prodType;
    private String marketingProd;
    private String clientNo;
    private String profitCenter;
    private String branch;
    private String ccy;
    private String subjectCode;
    private String eventType;
    private String tranType;
    private String crDrInd;
    private String company;
    private String tradeNo;
    /**
     * taxPercent is a BigDecimal, so 6 and 6.00 make otherwise identical records unequal.
     */
    private BigDecimal taxPercent;
    private Date effectDate;
    private String sendSystem;
    private String batchNo;
}
