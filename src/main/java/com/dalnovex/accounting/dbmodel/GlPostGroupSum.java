/*
 * Holds one entry group rolled up to a higher branch and code. It keeps debit and credit totals
 * and counts per currency, customer and profit centre. It is a Lombok data object whose equality
 * ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账分录汇总：分录日汇总按上级机构(sourceBranch为原机构)、上级科目(sourceSubjectCode为原科目)汇总
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlPostGroupSum extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String branch;
    private String ccy;
    private String glCode;
    private String clientNo;
    private String profitCenter;
    private String seqNo;
    private String company;
    private String systemId;
    private String groupClient;
    private String periodNo;
    /**
     * sourceBranch and sourceSubjectCode sit next to branch and glCode, so a row carries both the
     * summary key and the key it was rolled up from.
     */
    private String sourceBranch;
    private String sourceSubjectCode;
    private String status;
    private String unReal;
    private Date tranDate;
    private BigDecimal amount;
    /**
     * These start as null; unlike GlMultGroup there is no zero default.
     */
    private BigDecimal drTranAmt;
    private BigDecimal crTranAmt;
    private Integer drTranCount;
    private Integer crTranCount;
    private String tranTimestamp;
}
