/*
 * One adjustment rule per currency: the currency to adjust into, the rate type and the GL code for
 * the offsetting entry, all held as strings.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 外币调整业务要素：币种损益转入的调整币种、汇率类型与对换科目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlCcyAdjustTable extends BasePo {

    private static final long serialVersionUID = 1L;

    private String ccy;
    private String adjustCcy;
    private String rateType;
    private String subjectCode;
}
