/*
 * Detail line of a reconciliation, carrying account keys, posting and value dates, tranAmt and
 * checkResult. GlBatchHeader has the same reference field.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 日间批量对账明细
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBatchDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    private String reference;
    private String seqNo;
    private String branch;
    private String ccy;
    private String glCode;
    private String crDrInd;
    private BigDecimal tranAmt;
    private String checkResult;
    /**
     * itemNo is an Integer here, while GlBatchDetailGroup and GlAdjustRptDetail also carry an
     * itemNo.
     */
    private Integer itemNo;
    private String glAcctNo;
    private String clientNo;
    private String acctSeqNo;
    private String company;
    private String profitCenter;
    private Date postDate;
    private Date valueDate;
    private String narrative;
}
