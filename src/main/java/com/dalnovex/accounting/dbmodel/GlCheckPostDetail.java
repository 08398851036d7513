/*
 * One posting queued for a check. It records the checkNo it belongs to, where it was booked
 * (branch, ccy, glCode) and where it came from (systemId, sourceType, reference). Debit and credit
 * amounts are kept in separate fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 账务核对的分录明细(按核对编号登记的待核对分录)
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlCheckPostDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    private String seqNo;
    private String checkNo;
    private String branch;
    private String ccy;
    private String glCode;
    private String systemId;
    private String sourceType;
    private String reference;
    private Date tranDate;
    private BigDecimal drAmount;
    private BigDecimal crAmount;
}
