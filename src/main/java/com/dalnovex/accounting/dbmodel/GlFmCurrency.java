/*
 * Currency code with its description and decimal places. deciPlaces is text, so it must be parsed
 * before it is used as a scale.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 币种
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlFmCurrency extends BasePo {

    private static final long serialVersionUID = 1L;

    private String ccy;
    private String ccyDesc;
    private String deciPlaces;
}
