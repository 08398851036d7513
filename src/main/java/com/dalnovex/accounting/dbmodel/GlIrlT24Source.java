/*
 * Rate as received from the upstream source, with the same shape as GlIrlCcyRate except that
 * rateDate stands in place of effectDate.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * T24汇率来源：核心系统(T24)下发的某日各币种中间价
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlIrlT24Source extends BasePo {

    private static final long serialVersionUID = 1L;

    private String branch;
    private String ccy;
    private String rateType;
    private Date rateDate;
    private BigDecimal middleRate;
}
