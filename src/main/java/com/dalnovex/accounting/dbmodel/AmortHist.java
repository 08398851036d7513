/*
 * Records one amortisation accrual posting as a Lombok data object: the accrual date and amount,
 * the remaining amount, the debit and credit GL codes, and narrative text. Equality uses only
 * these fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 摊销计提历史：一次计提的金额与记账要素
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class AmortHist extends BasePo {

    private static final long serialVersionUID = 1L;

    private String channelSeqNo;
    private String reference;
    private String amortId;
    private String linkType;
    private String linkNo;
    private String branch;
    private String company;
    private String currency;
    private String costCenter;
    private String ieItem;
    private String ieType;
    private String glserio;
    private Date amortAcrDate;
    /**
     * BigDecimal amounts must be compared with compareTo; equals treats 5.0 and 5.00 as different.
     */
    private BigDecimal amortAcrAmount;
    private BigDecimal remAmount;
    /**
     * Four separate debit and credit GL code fields, one pair per suffix. They are not derived
     * from each other here.
     */
    private String drGlCodeCb;
    private String crGlCodeCb;
    private String drGlCodeCg;
    private String crGlCodeCg;
    private String narrative;
    /**
     * Stored as text, not as a Date, so ordering by this field is string ordering.
     */
    private String tranTimestamp;
}
