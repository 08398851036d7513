/*
 * Has the same shape as GlProdGroup plus sourceBranch, but it is a separate class extending
 * BasePo, so it cannot be cast to GlProdGroup. Equality ignores BasePo state.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品分录日汇总(预估)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProdGroupPresume extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String systemId;
    private String branch;
    /**
     * Kept next to branch, so a row can name both the branch it is booked under and the branch it
     * came from.
     */
    private String sourceBranch;
    private String ccy;
    private String glCode;
    private String prodType;
    private String busiProd;
    private String marketingProd;
    private String profitCenter;
    private String company;
    private String seqNo;
    private Date tranDate;
    private BigDecimal balance;
    private BigDecimal drTranAmt;
    private BigDecimal crTranAmt;
    private Long glIndexId;
    /**
     * These are Integer counts that default to null, so check them before unboxing them for sums.
     */
    private Integer drTranCount;
    private Integer crTranCount;
    private String tranTimestamp;
}
