/*
 * Represents one general ledger journal entry: where it came from, the branch, currency and code
 * it posts to, and the direction and amount. It carries account, product and channel references.
 * It is a Lombok data object whose equality ignores BasePo and covers every field declared here.
 * GlPostHist extends it.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账会计分录
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlPost extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String reference;
    private String glSeqNo;
    private String systemId;
    private String company;
    private String branch;
    private String ccy;
    private String glCode;
    /**
     * The direction is held apart from amount. Reading a signed effect needs both fields together.
     */
    private String crDrInd;
    /**
     * Exact decimal. Use compareTo to test amounts, because equals treats 10.0 and 10.00 as
     * different.
     */
    private BigDecimal amount;
    /**
     * postDate, valueDate, accountingDate and channelDate are separate mutable Date fields. The
     * accessors share references, so copy before changing one.
     */
    private Date postDate;
    private Date valueDate;
    private String status;
    private String reversal;
    private String tranType;
    private String narrative;
    private String sourceType;
    private String sourceModule;
    private String prodType;
    private String busiProd;
    private String marketingProd;
    private String amtType;
    private String accountingStatus;
    private String clientNo;
    private String seqNo;
    private String profitCenter;
    private String unReal;
    private String sourceBranch;
    private String groupClient;
    private String periodNo;
    private String programId;
    private String tranTimestamp;
    private String valueAddedFlag;
    /**
     * Boxed Long that may be null. Auto-unboxing it to a long then throws NullPointerException.
     */
    private Long acctInternalKey;
    private String baseAcctNo;
    private String businessUnit;
    private String channelSeqNo;
    private String eventType;
    private String blameSystemId;
    private String dataFlag;
    private String sendSystem;
    private String othCcy;
    private String tradeNo;
    private Date accountingDate;
    private Date channelDate;
    private String zzxTaxFlag;
    private String tranCategory;
    private String accountingNo;
    private String unionRef;
    private String balanceDealFlag;
}
