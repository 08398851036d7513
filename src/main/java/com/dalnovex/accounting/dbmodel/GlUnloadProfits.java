/*
 * Lombok bean for one profit-statement unload line, with the same fields as the other unload
 * types; equality ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 利润表卸数：卸数类型01日报、02月报、03多层账日报、04多层账月报
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlUnloadProfits extends BasePo {

    private static final long serialVersionUID = 1L;

    private String seqNo;
    private Date reportDate;
    private String branch;
    private String ccy;
    private String projectNo;
    private String projectName;
    /**
     * Start and end balances are separate nullable BigDecimals; the change over the period is not
     * stored and must be derived as end minus start.
     */
    private BigDecimal periodStartBalance;
    private BigDecimal periodEndBalance;
    private Date dataDate;
    private String yearEndFlag;
    private String businessUnit;
    private String unloadType;
    private String freqType;
    private String reportFreq;
    private String year;
}
