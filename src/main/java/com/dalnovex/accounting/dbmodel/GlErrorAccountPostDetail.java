/*
 * Full posting line for a manual error correction, grouped under recordId (also carried by
 * GlErrorAccountPostInfo) and numbered within it by seqNo. It repeats the attributes of a normal
 * posting: GL coordinates, source and sending systems, reference and channel sequence, client and
 * account, product and event codes, post and value dates, and optional data for another currency.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 差错账务明细：一笔调账分录
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlErrorAccountPostDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    private String recordId;
    private String seqNo;
    private String branch;
    private String ccy;
    private String glCode;
    /**
     * The side is held in crDrInd, apart from amount, so the two must be set together for the line
     * to mean anything.
     */
    private String crDrInd;
    private BigDecimal amount;
    private String systemId;
    private String sendSystem;
    private String channelSeqNo;
    private String reference;
    private String clientNo;
    private String clientType;
    private String acctClientNo;
    /**
     * acctInternalKey is a nullable Long, not a primitive, so it stays null when no account is
     * linked.
     */
    private Long acctInternalKey;
    private String baseAcctNo;
    private String sourceType;
    private String profitCenter;
    private String company;
    private Date postDate;
    private Date valueDate;
    private String accountingStatus;
    private String amtType;
    private String busiProd;
    private String prodType;
    private String marketingProd;
    private String eventType;
    private String tranType;
    private String tranCategory;
    private String narrative;
    /**
     * reversal is a String code, not a boolean.
     */
    private String reversal;
    /**
     * The two rates and the other-currency pair (othCcy, othAmount) are nullable wrapper fields.
     */
    private BigDecimal flatRate;
    private BigDecimal custRate;
    private String othCcy;
    private BigDecimal othAmount;
    private String zzxTaxFlag;
    private String unionRef;
}
