/*
 * Pairs a business product with a general ledger code and transaction category. Equality covers
 * all three.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总分核对的业务产品与科目
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProdCodePostMapping extends BasePo {

    private static final long serialVersionUID = 1L;

    private String busiProd;
    private String glCode;
    private String tranCategory;
}
