/*
 * Holds an epDeductible BigDecimal per declareNo, taxRptBranch and currency, with Lombok accessors
 * and equality over these four fields only.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 税务调整统计：申报单号下各申报机构、币种的可抵扣金额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTaxAdjustStatistics extends BasePo {

    private static final long serialVersionUID = 1L;

    private String taxRptBranch;
    private String ccy;
    private BigDecimal epDeductible;
    private String declareNo;
}
