/*
 * Revaluation control row for one GL code and currency. It holds the calculation type, separate
 * loss and profit GL codes, the rate type, frequency, the last and next revaluation dates and the
 * year-end reversal setting.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 重估控制：重估科目与币种、损益科目、重估方式与重估日
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlCcyCtrlAcctTbl extends BasePo {

    private static final long serialVersionUID = 1L;

    private String glCode;
    private String ccy;
    private String calculateType;
    private String glCodeLoss;
    private String glCodeProfit;
    private Date lastRevalueDate;
    private Date nextRevalueDate;
    private String rateType;
    private String removeSystemId;
    private String revalueFreq;
    private String yearEndReversal;
    /**
     * tranTimestamp is a String, not a Date, so any ordering by it follows text order.
     */
    private String tranTimestamp;
}
