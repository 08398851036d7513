/*
 * Adds batchNo to the estimated group row. callSuper = true includes the inherited fields in
 * equality.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 预估分录日汇总的历史：记账后按批次转入
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlPostGroupHistPresume extends GlPostGroupPresume {

    private static final long serialVersionUID = 1L;

    private String batchNo;
}
