/*
 * Holds one tax-separation row: the base and tax GL codes, amount, tax rate and tax amount. Lombok
 * generates the accessors and equality.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 价税分离记录
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsGlTaxPost extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String reference;
    private String branch;
    private String ccy;
    private String glCode;
    private String taxGlCode;
    private String crDrInd;
    private BigDecimal amount;
    private BigDecimal taxRate;
    /**
     * Stored independently of amount and taxRate; nothing here computes it from them.
     */
    private BigDecimal taxAmt;
    private Date postDate;
    private String reversal;
}
