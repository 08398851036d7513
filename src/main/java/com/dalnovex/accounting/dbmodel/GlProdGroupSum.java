/*
 * Extends GlProdGroup with sourceBranch, so a summed row carries both branch and sourceBranch, and
 * equality includes the parent's fields.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品分录汇总：产品分录日汇总按上级机构汇总(sourceBranch为原机构)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlProdGroupSum extends GlProdGroup {

    private static final long serialVersionUID = 1L;

    private String sourceBranch;
    private String tranTimestamp;
}
