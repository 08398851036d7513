/*
 * Records a reference with a BigDecimal taxPercent and a tranDate, and it has no error-text field,
 * unlike the other error holders here.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 增值税税率校验差错：有税率而无价税分离预处理的交易
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTaxError extends BasePo {

    private static final long serialVersionUID = 1L;

    private String reference;
    private BigDecimal taxPercent;
    private Date tranDate;
}
