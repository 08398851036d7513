/*
 * Lombok bean for one posting summary row per branch, with source branch and source subject
 * fields; equality ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 多层账分录汇总(按机构汇总)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MulGlPostGroupSum extends BasePo {

    private static final long serialVersionUID = 1L;

    /**
     * indexId is a boxed Long and is null until it is set.
     */
    private Long indexId;
    private String businessUnit;
    private String branch;
    private String ccy;
    private String glCode;
    private String seqNo;
    private String company;
    private String groupClient;
    private String profitCenter;
    private Date tranDate;
    /**
     * The three amounts are independent, nullable BigDecimals.
     */
    private BigDecimal amount;
    private BigDecimal drTranAmt;
    private BigDecimal crTranAmt;
    private String sourceBranch;
    private String sourceSubjectCode;
    private String status;
}
