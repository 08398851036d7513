/*
 * Extends GlMonthProfitsStaHist, not MulGlMonthProfits, and adds businessUnit; callSuper = true
 * includes the inherited fields in equality.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 多业务单元损益表月报、季报的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MulGlMonthProfitsHist extends GlMonthProfitsStaHist {

    private static final long serialVersionUID = 1L;

    private String businessUnit;
}
