/*
 * Holds one amortisation accrual row as a Lombok data object with generated getters, setters,
 * equals, hashCode and toString. Equality compares only the fields declared here, not those of
 * BasePo.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 摊销计提信息：摊销起止日、频率(DL日)、每日计提额与已计提额，状态0未开始、1摊销中、2已结束
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class AmortAccrInfo extends BasePo {

    private static final long serialVersionUID = 1L;

    private String reference;
    private String amortId;
    private String contractId;
    private String linkType;
    private String linkNo;
    private String branch;
    private String company;
    private String currency;
    private String costCenter;
    private String ieItem;
    private String ieType;
    private String glserio;
    private String deprePhase;
    private Date amortStart;
    private Date amortEnd;
    private String amortFre;
    /**
     * A boxed value that may be null, so unboxing it in arithmetic throws a NullPointerException.
     */
    private Integer amortDay;
    /**
     * BigDecimal keeps amounts exact. Compare amounts with compareTo, because equals also checks
     * scale, so 1.0 and 1.00 are not equal.
     */
    private BigDecimal dayAccrAmount;
    private BigDecimal sumAccrAmount;
    private BigDecimal accruedAmount;
    /**
     * The getter returns the same mutable Date instance, so changing it in place changes this
     * record.
     */
    private Date lastDealDate;
    private Date nextDealDate;
    private String amortStatus;
}
