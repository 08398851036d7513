/*
 * One entry identified by a Long seqNo and a reference, with branch, currency, contractAmt,
 * taxAmt, tranDate and postStatus.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 印花税计税来源：合同金额计税，记账后置已记账标志
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlStampTaxSource extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long seqNo;
    private String reference;
    private String branch;
    private String ccy;
    private BigDecimal contractAmt;
    /**
     * Stored independently of contractAmt, because this class computes neither amount.
     */
    private BigDecimal taxAmt;
    private Date tranDate;
    private String postStatus;
}
