/*
 * Stores product attributes as key and value rows, so one prodType can have many rows, one per
 * attrKey.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 账务产品属性定义
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProdDefine extends BasePo {

    private static final long serialVersionUID = 1L;

    private String prodType;
    private String attrKey;
    private String attrValue;
}
