/*
 * Parsed original-ledger profit statement line. It has a real reportDate, ccy and reportFreq in
 * place of the source row's text date and currCode, with the item's amount and balance.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 原总账利润表行：报表日期、机构、币种、频率的一个项目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlIncomeStatementOld extends BasePo {

    private static final long serialVersionUID = 1L;

    private Date reportDate;
    private String branch;
    private String ccy;
    private String reportFreq;
    private String projectNo;
    private String projectName;
    private BigDecimal amount;
    private BigDecimal balance;
    private String yearEndFlag;
}
