/*
 * Extends its parent with freqType. callSuper = true makes equality include the inherited fields,
 * not just the frequency.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 损益表月报、季报的历史，频率为freqType
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlMonthProfitsStaHist extends GlProfitsStatementHist {

    private static final long serialVersionUID = 1L;

    private String freqType;
}
