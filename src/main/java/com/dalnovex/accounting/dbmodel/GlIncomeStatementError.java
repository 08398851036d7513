/*
 * Failed profit statement source row: errorDesc followed by exactly the seven fields of
 * GlIncomeStatementSource, so a rejected line keeps its text date and amounts.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 原总账利润表解析失败的行
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlIncomeStatementError extends BasePo {

    private static final long serialVersionUID = 1L;

    private String errorDesc;
    private String branch;
    private String currCode;
    private String projectNo;
    private String projectName;
    private String dataDate;
    private BigDecimal amount;
    private BigDecimal balance;
}
