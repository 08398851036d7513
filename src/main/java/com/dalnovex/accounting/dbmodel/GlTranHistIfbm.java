/*
 * Lombok bean for one IFBM source transaction row, with the same fields as the CBIB and RLCS row
 * types; equality ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * IFBM系统源表：交易流水，完成标志N待处理、Y已入账、F入账失败
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTranHistIfbm extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String systemId;
    private String glSeqNo;
    private Date tranDate;
    private BigDecimal amount;
    private String amtType;
    private String accountingStatus;
    private String reference;
    private String busiProd;
    private String prodType;
    private String branch;
    private String ccy;
    private String crDrInd;
    /**
     * completeFlag accepts any String; the N, Y and F states are a convention that this class does
     * not check.
     */
    private String completeFlag;
}
