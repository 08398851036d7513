/*
 * Carries a count, an amount and a credit/debit indicator, so a summary-file line and the totals
 * computed from posted data can be compared field by field.
 */
package com.dalnovex.accounting.model;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 汇总核对：汇总文件的一行(笔数|金额)，或入账数据按同样口径的统计
 */
@Data
public class AllFileCheck implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer num;
    private BigDecimal amount;
    private String crDrInd;
}
