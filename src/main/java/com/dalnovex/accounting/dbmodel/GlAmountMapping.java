/*
 * Two-field mapping whose equality uses both fields. Rows with the same sourceAmtType but
 * different amtType are distinct and can both sit in a set.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 金额类型映射：来源系统金额类型对应的核算金额类型
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAmountMapping extends BasePo {

    private static final long serialVersionUID = 1L;

    private String sourceAmtType;
    private String amtType;
}
