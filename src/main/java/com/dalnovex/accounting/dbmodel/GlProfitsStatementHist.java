/*
 * Holds one row per reportDate, branch, currency and projectNo with yearEndFlag, amount and
 * balance. It extends BasePo directly, not GlProfitsStatement, and uses amount and balance instead
 * of start and end balances.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 损益表日报的历史：报表日期、机构、币种的一个项目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProfitsStatementHist extends BasePo {

    private static final long serialVersionUID = 1L;

    private Date reportDate;
    private String branch;
    private String ccy;
    private String projectNo;
    private String projectName;
    private String yearEndFlag;
    private BigDecimal amount;
    private BigDecimal balance;
}
