/*
 * Multi-layer posting built on GlPost, adding a date and debit and credit amounts; callSuper =
 * true includes GlPost's fields in equality.
 */
package com.dalnovex.accounting.dbmodel;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 多层账分录
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MulGlPost extends GlPost {

    private static final long serialVersionUID = 1L;

    /** 按账户要素与会计日期汇总(getMulGlPostGroup)时：会计日期与借、贷方发生额 */
    private Date tranDate;
    private BigDecimal drReduceAmt;
    private BigDecimal crReduceAmt;
}
