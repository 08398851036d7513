/*
 * One position-squaring entry with a numeric seqNo, reference, booking coordinates, side and
 * amount, date and flatType.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 平盘交易
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlFlatPlateTran extends BasePo {

    private static final long serialVersionUID = 1L;

    /**
     * seqNo is a Long here, while the other seqNo fields in this package are Strings.
     */
    private Long seqNo;
    private String reference;
    private String branch;
    private String ccy;
    private String glCode;
    private String crDrInd;
    private BigDecimal amount;
    private Date tranDate;
    private String flatType;
}
