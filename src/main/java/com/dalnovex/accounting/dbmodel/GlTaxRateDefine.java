/*
 * Per-glCode tax setup: taxRate, taxGlCode, rate and tax types, surtax accrual frequency with last
 * and next accrual dates, and expense and payable GL codes.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 增值税税率定义：应税科目的税率与销项税科目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTaxRateDefine extends BasePo {

    private static final long serialVersionUID = 1L;

    private String glCode;
    /**
     * Kept beside taxRateType, and this class does not check that it agrees with the rate held in
     * GlTaxRateInfo.
     */
    private BigDecimal taxRate;
    private String taxGlCode;
    private String taxRateType;
    private String taxType;
    private String surtaxAccrFreq;
    private Date surtaxLastAccrDate;
    private Date surtaxNextAccrDate;
    private String taxExpGlCode;
    private String taxPayableGlCode;
}
