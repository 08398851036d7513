/*
 * One conversion record per branch, currency, client, GL code, account sequence and profit center
 * on tranDate, holding ccyRate, baseAmt and baseEquivAmt.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 增值税外币结汇历史
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTaxExchangeHist extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String branch;
    private String ccy;
    private String clientNo;
    private String glCode;
    private String acctSeqNo;
    private String profitCenter;
    private Date tranDate;
    private BigDecimal ccyRate;
    private BigDecimal baseAmt;
    /**
     * Stored as set, because nothing in this class multiplies baseAmt by ccyRate.
     */
    private BigDecimal baseEquivAmt;
}
