/*
 * Extends GlIncomeStatementHist, not MulGlIncomeStat, and adds businessUnit; callSuper = true
 * includes the inherited fields in equality.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 多业务单元利润表日报的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MulGlIncomeStatHist extends GlIncomeStatementHist {

    private static final long serialVersionUID = 1L;

    private String businessUnit;
}
