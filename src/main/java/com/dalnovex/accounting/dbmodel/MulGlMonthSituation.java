/*
 * Lombok bean for one multi-layer business-situation monthly report line; equality ignores BasePo
 * fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 多层账(业务单元)业务状况月报：报表日期、业务单元、机构、币种的一个报表项目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MulGlMonthSituation extends BasePo {

    private static final long serialVersionUID = 1L;

    private Date reportDate;
    private String branch;
    private String ccy;
    private String projectNo;
    private String projectName;
    /**
     * Start and end balances are nullable BigDecimals with no defaults.
     */
    private BigDecimal periodStartBalance;
    private BigDecimal periodEndBalance;
    private Date dataDate;
    private String yearEndFlag;
    private String businessUnit;
}
