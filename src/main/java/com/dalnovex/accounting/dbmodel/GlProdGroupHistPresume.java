/*
 * Extends the estimated product-group row, and equality also compares the parent's fields.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品分录日汇总(预估)的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlProdGroupHistPresume extends GlProdGroupPresume {

    private static final long serialVersionUID = 1L;

    /**
     * This field shadows the parent field, and its generated accessors override the inherited
     * ones.
     */
    private Long glIndexId;
    private String tranTimestamp;
}
