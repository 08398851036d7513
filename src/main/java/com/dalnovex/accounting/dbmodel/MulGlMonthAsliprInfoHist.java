/*
 * A monthly line plus freqType, which tells monthly rows from quarterly ones; callSuper = true
 * includes the inherited fields in equality.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 多业务单元资产负债月报、季报的历史，频率为freqType
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MulGlMonthAsliprInfoHist extends MulGlMonthAsliprInfo {

    private static final long serialVersionUID = 1L;

    private String freqType;
}
