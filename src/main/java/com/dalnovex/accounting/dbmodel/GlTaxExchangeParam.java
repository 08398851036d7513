/*
 * Settings per rateType: effectFlag, exchangeFreq, the two GL codes involved, last and next
 * exchange dates, and a vatReportRateType.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 增值税结汇参数：汇率类型、结汇科目、结汇频率与结汇日
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTaxExchangeParam extends BasePo {

    private static final long serialVersionUID = 1L;

    private String rateType;
    private String effectFlag;
    private String exchangeFreq;
    private String glCode;
    private String glExchangeCode;
    private Date lastExchangeDate;
    /**
     * Setting either date leaves the other unchanged, so they are not kept in step by this class.
     */
    private Date nextExchangeDate;
    private String vatReportRateType;
}
