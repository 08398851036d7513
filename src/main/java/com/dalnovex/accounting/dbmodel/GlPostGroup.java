/*
 * Holds one daily group of entries per branch, currency, code and related keys, with debit and
 * credit totals and counts. It is a Lombok data object whose equality ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账分录日汇总
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlPostGroup extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String branch;
    private String ccy;
    private String glCode;
    private String clientNo;
    private String seqNo;
    private String profitCenter;
    private String company;
    private String systemId;
    private Date tranDate;
    private BigDecimal amount;
    /**
     * Unlike GlMultGroup, these totals and counts have no defaults and start as null. Adding to
     * them or unboxing the counts needs them set first.
     */
    private BigDecimal drTranAmt;
    private BigDecimal crTranAmt;
    private Integer drTranCount;
    private Integer crTranCount;
    private String groupClient;
    private String periodNo;
    private String unReal;
    private String status;
    private String tranTimestamp;
}
