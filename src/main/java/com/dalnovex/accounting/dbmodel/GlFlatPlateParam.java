/*
 * Per currency, the three GL codes glCode, settleGlCode and flatBaseGlCode used for position
 * squaring, all held as strings.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 平盘参数：币种的外汇敞口科目与往来清算科目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlFlatPlateParam extends BasePo {

    private static final long serialVersionUID = 1L;

    private String ccy;
    private String glCode;
    private String settleGlCode;
    private String flatBaseGlCode;
}
