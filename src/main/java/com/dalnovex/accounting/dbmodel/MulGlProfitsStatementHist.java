/*
 * Extends GlProfitsStatementHist, not MulGlProfitsStatement, and adds businessUnit; callSuper =
 * true includes the inherited fields in equality.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 多业务单元损益表日报的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MulGlProfitsStatementHist extends GlProfitsStatementHist {

    private static final long serialVersionUID = 1L;

    private String businessUnit;
}
