/*
 * Lombok bean for one tax-credit posting row per source system and reference; equality ignores
 * BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 免退税记账数据：来源系统的免税销售额等记账数据，按来源系统、业务编号一条
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTxnCredit extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private String reference;
    private String branch;
    private String ccy;
    private String glCode;
    /**
     * amount is a BigDecimal with no default, so it is null until it is set.
     */
    private BigDecimal amount;
    private Date tranDate;
}
