/*
 * Pairs a prodType with an acctBalanceFlag, both Strings, and Lombok supplies accessors and
 * equality over just these two fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 账务产品类型
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProdType extends BasePo {

    private static final long serialVersionUID = 1L;

    private String prodType;
    private String acctBalanceFlag;
}
