/*
 * Extends GlPost with daily entry fields such as reversal, rule, client and rate data. Equality
 * combines GlPost's equals with these fields.
 */
package com.dalnovex.accounting.dbmodel;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 当日入账会计分录(待分组入总账)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BsGlPost extends GlPost {

    private static final long serialVersionUID = 1L;

    private String dataType;
    private String balanceDealFlag;
    private String reversalSeqNo;
    private String ruleNo;
    private Date reversalDate;
    private String raiseType;
    private String handleAccountFlag;
    private String userId;
    private String clientType;
    private String acctClientNo;
    /**
     * Rates and amounts are BigDecimal; compare them with compareTo, because equals checks scale.
     */
    private BigDecimal flatRate;
    private BigDecimal custRate;
    private BigDecimal othAmount;
    private String sumBookFlag;
}
