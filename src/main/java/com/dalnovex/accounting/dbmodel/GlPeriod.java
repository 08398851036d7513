/*
 * Holds one accounting period row keyed by month, with its check-out flag and period number. The
 * month is a string, so "10" sorts before "2" as text.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 会计期间：按月份登记的账务检查出账标志
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlPeriod extends BasePo {

    private static final long serialVersionUID = 1L;

    /**
     * 月份，1至12
     */
    private String month;
    /**
     * 账务检查出账标志，Y为出账
     */
    private String accountCheckOut;
    private String periodNo;
}
