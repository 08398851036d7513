/*
 * Pairs a marketingProd with a prodType as a two-field Lombok data object.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 营销产品
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlMarketingProdType extends BasePo {

    private static final long serialVersionUID = 1L;

    private String marketingProd;
    private String prodType;
}
