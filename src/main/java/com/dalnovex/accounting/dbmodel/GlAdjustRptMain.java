/*
 * Report header with per-side counts and totals, plus reversal, approval and project fields.
 * Nothing here checks crAmt or drAmt against detail lines.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 调账报表抬头
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAdjustRptMain extends BasePo {

    private static final long serialVersionUID = 1L;

    private String reference;
    private String adjustStatus;
    private String reversal;
    private Date postDate;
    private String tranTimestamp;
    private String channelSeqNo;
    private String branch;
    private String ccy;
    private BigDecimal tranAmt;
    private String narrative;
    private String systemId;
    private String groupClient;
    private String reversalFlag;
    private Date reversalOrMaturity;
    private Date tranDate;
    private String adjustKind;
    /**
     * crNoItems, crAmt, drNoItems and drAmt are wrappers. A header built without setting them
     * holds nulls there, not zeros.
     */
    private Integer crNoItems;
    private BigDecimal crAmt;
    private Integer drNoItems;
    private BigDecimal drAmt;
    private String userId;
    private String apprUserId;
    private String company;
    private String projectNo;
    private String periodNo;
}
