/*
 * One row per statMonth, statType, branch, currency and rateType, with sales and tax amounts, the
 * rate used, and their base amounts.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 增值税销售额统计：月份、机构、币种、报表汇率类型的销售额与税额(D明细，S汇总)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTaxSalesStatistics extends BasePo {

    private static final long serialVersionUID = 1L;

    private String statMonth;
    private String statType;
    private String branch;
    private String ccy;
    private String rateType;
    private BigDecimal salesAmt;
    private BigDecimal taxAmt;
    private BigDecimal ccyRate;
    private BigDecimal baseSalesAmt;
    /**
     * Stored as set, because nothing in this class derives baseTaxAmt from taxAmt and ccyRate.
     */
    private BigDecimal baseTaxAmt;
}
