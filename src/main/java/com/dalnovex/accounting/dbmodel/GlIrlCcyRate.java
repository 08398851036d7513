/*
 * Middle rate of a currency against CNY for a branch, rate type and effective date. As a
 * BigDecimal it keeps the rate's exact decimal digits.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 汇率：币种对本币(CNY)的中间价
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlIrlCcyRate extends BasePo {

    private static final long serialVersionUID = 1L;

    private String branch;
    private String ccy;
    private String rateType;
    private Date effectDate;
    private BigDecimal middleRate;
}
