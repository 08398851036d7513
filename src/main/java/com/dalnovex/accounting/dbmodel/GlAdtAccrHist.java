/*
 * Row of four tax amounts for a branch, postDate and adtTaxType, plus baseAmount and two GL codes.
 * Lombok equality spans all thirteen fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 预提税款：机构、入账日期、预提税种下的附加税、城建税、教育费附加与增值税金额，及附加税的计税依据与入账科目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAdtAccrHist extends BasePo {

    private static final long serialVersionUID = 1L;

    private String branch;
    private Date postDate;
    private String adtTaxType;
    private BigDecimal amountAdt;
    private BigDecimal amountCot;
    private BigDecimal amountTfs;
    private BigDecimal amountVat;
    private String tranTimestamp;
    private String company;
    private String reference;
    private BigDecimal baseAmount;
    private String taxExpGlCode;
    private String taxPayableGlCode;
}
