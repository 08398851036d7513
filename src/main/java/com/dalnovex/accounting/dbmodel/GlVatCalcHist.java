/*
 * Lombok bean for one branch's VAT, precious-metal sales and consumption-tax figures; equality
 * ignores BasePo fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 增值税、消费税计算历史：机构计算期的增值税、贵金属销售额与消费税
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlVatCalcHist extends BasePo {

    private static final long serialVersionUID = 1L;

    private Date tranDate;
    private String branch;
    private String company;
    private String reference;
    /**
     * postDate is kept apart from tranDate, so the two dates can differ.
     */
    private Date postDate;
    private BigDecimal amountVat;
    private BigDecimal gjsSaleAmount;
    private BigDecimal amountCot;
}
