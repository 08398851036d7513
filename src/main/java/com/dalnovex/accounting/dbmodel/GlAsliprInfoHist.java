/*
 * Adds no fields, so the generated toString prints only GlAsliprInfoHist().
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 资产负债日报的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlAsliprInfoHist extends GlAsliprInfo {

    private static final long serialVersionUID = 1L;

}
