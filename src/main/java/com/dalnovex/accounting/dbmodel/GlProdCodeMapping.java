/*
 * Maps an amount type, check type and accounting status to either a fixed glCode or a glCodeCol
 * naming a field. It is a Lombok data object.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总分核对科目映射：金额类型、核对类型、核算状态对应的科目或核算参数科目字段
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlProdCodeMapping extends BasePo {

    private static final long serialVersionUID = 1L;

    private String amtType;
    private String totalCheckType;
    private String accountingStatus;
    private String glCode;
    /**
     * Held next to glCode, so a reader must decide which of the two applies to a row.
     */
    private String glCodeCol;
}
