/*
 * Lombok bean for one row per branch, currency and GL code, holding the GL balance, the product
 * balance and their difference; equality ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账与产品余额核对差异：机构、币种、科目的科目明细余额与产品余额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTotalCheckProd extends BasePo {

    private static final long serialVersionUID = 1L;

    private String branch;
    private String ccy;
    private String glCode;
    /**
     * The balances are nullable BigDecimals, and nothing in this class computes diffAmount from
     * them.
     */
    private BigDecimal glBalance;
    private BigDecimal prodBalance;
    private BigDecimal diffAmount;
    private Date runDate;
}
