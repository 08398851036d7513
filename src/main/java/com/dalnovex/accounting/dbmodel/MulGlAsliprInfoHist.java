/*
 * Adds nothing to the daily report line; callSuper = true bases equality on the inherited fields.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 多业务单元资产负债日报的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MulGlAsliprInfoHist extends MulGlAsliprInfo {

    private static final long serialVersionUID = 1L;

}
