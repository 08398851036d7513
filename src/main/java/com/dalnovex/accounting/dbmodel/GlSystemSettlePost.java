/*
 * Extends GlPost with a mistakeStatus String, and equality also calls the parent's equals.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 需系统间清算的会计分录，待清算步骤处理
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlSystemSettlePost extends GlPost {

    private static final long serialVersionUID = 1L;

    private String mistakeStatus;
}
