/*
 * Four String fields link a busiProd and a tranCategory to a prodType and a totalCheckType, and
 * Lombok equality covers just these four.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 业务产品与账务产品类型映射：交易类别ALL为产品的通用映射
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProdMapping extends BasePo {

    private static final long serialVersionUID = 1L;

    private String busiProd;
    private String tranCategory;
    private String prodType;
    private String totalCheckType;
}
