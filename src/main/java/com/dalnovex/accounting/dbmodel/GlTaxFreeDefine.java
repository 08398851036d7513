/*
 * A definition keyed by glTaxFreeNo, with a calcFreq, a nextCalcDate and five GL code Strings.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 简易计税及免税进项税转出定义：转出频率、下次转出日与科目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlTaxFreeDefine extends BasePo {

    private static final long serialVersionUID = 1L;

    private String glTaxFreeNo;
    private String calcFreq;
    /**
     * A plain Date with no link to calcFreq, so its setter does not recalculate it.
     */
    private Date nextCalcDate;
    private String unmanaInvatGlcode;
    private String outmanaTaxFreeGlcode;
    private String unservInvatGlcode;
    private String outservTaxFreeGlcode;
    private String outPayableSurtaxGlcode;
}
