/*
 * Accumulates journal entries that share branch, currency, code, product and similar keys into one
 * group row. Debit and credit totals and counts are kept apart. It is a Lombok data object whose
 * equality ignores BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分录多要素分组汇总：同一机构、币种、科目等要素的分录按借贷汇总；借贷发生额、笔数从零起累计
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlMultGroup extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String taskRunId;
    private String sourceBranch;
    private String branch;
    private String ccy;
    private String glCode;
    private String clientNo;
    private String seqNo;
    private String profitCenter;
    private String company;
    private String busiProd;
    private String prodType;
    private String marketingProd;
    private Date tranDate;
    private String unReal;
    private String systemId;
    private String groupClient;
    private String periodNo;
    private BigDecimal amount;
    /**
     * Initialised to BigDecimal.ZERO so a new group can take drTranAmt.add(x) straight away. For
     * example, one debit of 100 on a fresh row gives 100. A setter call with null removes that
     * guarantee.
     */
    private BigDecimal drTranAmt = BigDecimal.ZERO;
    private BigDecimal crTranAmt = BigDecimal.ZERO;
    /**
     * Boxed Integer starting at 0. If it is set to null, unboxing for an increment throws
     * NullPointerException.
     */
    private Integer drTranCount = 0;
    private Integer crTranCount = 0;
    private String status;
}
