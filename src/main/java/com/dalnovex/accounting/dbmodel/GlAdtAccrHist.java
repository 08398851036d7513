package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 附加税计提历史：机构附加税类型的计税依据与税额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAdtAccrHist extends BasePo {

    private static final long serialVersionUID = 1L;

    private Date tranDate;
    private String branch;
    private String company;
    private String taxRateType;
    private String reference;
    private BigDecimal baseAmount;
    private BigDecimal taxAmount;
    private String taxExpGlCode;
    private String taxPayableGlCode;
}
