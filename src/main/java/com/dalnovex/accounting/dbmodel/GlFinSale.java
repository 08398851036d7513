/*
 * Daily transfer gain on financial products for a branch and currency. saleAmount is credit minus
 * debit: credit 800 and debit 500 give 300, and credit 500 with debit 800 gives -300.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 金融商品转让：机构、币种在交易日期的转让收益(贷方减借方)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlFinSale extends BasePo {

    private static final long serialVersionUID = 1L;

    private Date tranDate;
    private String branch;
    private String ccy;
    private BigDecimal saleAmount;
}
