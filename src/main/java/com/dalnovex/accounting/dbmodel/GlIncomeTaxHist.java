/*
 * Daily VAT split per branch, currency and income GL code. incomeAmt is the income net of tax and
 * taxAmt the tax, with taxGlCode naming the tax GL code.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 收入应纳增值税历史：按日、机构、币种、收入科目汇总的价税分离收入与税额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlIncomeTaxHist extends BasePo {

    private static final long serialVersionUID = 1L;

    private Date tranDate;
    private String branch;
    private String ccy;
    private String glCode;
    private String taxGlCode;
    private BigDecimal incomeAmt;
    private BigDecimal taxAmt;
}
