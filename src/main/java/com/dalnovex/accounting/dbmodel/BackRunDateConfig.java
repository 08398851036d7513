/*
 * Names one balance table by a single string field; Lombok supplies the accessors and equality.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 日期回退时需恢复余额的余额表
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BackRunDateConfig extends BasePo {

    private static final long serialVersionUID = 1L;

    private String amountTable;
}
