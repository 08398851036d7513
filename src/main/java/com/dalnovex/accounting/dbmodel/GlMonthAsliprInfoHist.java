/*
 * Adds freqType to the monthly report row. callSuper = true makes equality compare the inherited
 * report fields as well.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 资产负债月报、季报的历史，频率为freqType
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlMonthAsliprInfoHist extends GlMonthAsliprInfo {

    private static final long serialVersionUID = 1L;

    private String freqType;
}
