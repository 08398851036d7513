/*
 * Lombok data row for a business unit: its company, class, base currency, conversion type and
 * revaluation schedule.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 业务单元
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBusinessUnit extends BasePo {

    private static final long serialVersionUID = 1L;

    private String businessUnit;
    private String businessUnitDesc;
    private String company;
    private String businessClass;
    private String baseCcy;
    private String convertType;
    /**
     * The last and next revaluation dates are nullable Date fields. They sit alongside revalueFreq
     * and revalueRateType, which are kept as plain strings.
     */
    private Date lastRevalueDate;
    private Date nextRevalueDate;
    private String revalueFreq;
    private String revalueRateType;
}
