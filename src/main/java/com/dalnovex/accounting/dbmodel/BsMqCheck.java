/*
 * Holds both sides of a count-and-amount comparison: num and amount on one side, and acNum and
 * acAmount on the other. equalFlag is stored as given, because this class computes nothing.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 日间流水对账：来源系统汇总文件的笔数、金额与入账数据的比对结果
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsMqCheck extends BasePo {

    private static final long serialVersionUID = 1L;

    private String seqNo;
    private String channel;
    private String histType;
    private String crDrInd;
    private Date tranDate;
    /**
     * num and acNum are Integer wrappers, so a side that was never filled reads null, not 0.
     */
    private Integer num;
    private BigDecimal amount;
    private Integer acNum;
    private BigDecimal acAmount;
    private String equalFlag;
}
