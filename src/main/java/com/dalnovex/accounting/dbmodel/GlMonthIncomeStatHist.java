/*
 * Extends its parent with reportFreq. callSuper = true makes equality and hashCode include every
 * inherited field.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 利润表月报、季报的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlMonthIncomeStatHist extends GlIncomeStatementHist {

    private static final long serialVersionUID = 1L;

    private String reportFreq;
}
