/*
 * A configuration row per reserveType and currency that names a base GL code, a BigDecimal
 * reserveRate, and the reserve and settlement GL codes; it computes nothing.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 准备金定义：缴存基数科目、缴存比例与准备金、清算科目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlReserveDefine extends BasePo {

    private static final long serialVersionUID = 1L;

    private String reserveType;
    private String ccy;
    private String baseGlCode;
    private BigDecimal reserveRate;
    private String reserveGlCode;
    private String settleGlCode;
}
