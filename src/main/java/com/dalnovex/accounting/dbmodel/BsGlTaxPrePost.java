/*
 * Plain holder for one taxable entry. Lombok generates accessors, equals, hashCode and toString
 * over the fields below, and equality ignores anything held in BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 价税分离预处理：待日终价税分离的应税分录
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsGlTaxPrePost extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long indexId;
    private String reference;
    private String branch;
    private String ccy;
    private String glCode;
    private String crDrInd;
    /**
     * amount and taxRate are BigDecimal, and equals compares scale as well as value. Two rows with
     * amounts 1.0 and 1.00 are therefore unequal.
     */
    private BigDecimal amount;
    private BigDecimal taxRate;
    private Date postDate;
    private String systemId;
    private String reversal;
    private String taxpayerCode;
    private String status;
    private String dataFlag;
}
