/*
 * Pairs a taxRateType with its BigDecimal taxRate, and equality compares only these two fields,
 * not BasePo ones.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 税率类型的税率
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTaxRateInfo extends BasePo {

    private static final long serialVersionUID = 1L;

    private String taxRateType;
    private BigDecimal taxRate;
}
