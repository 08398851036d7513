/*
 * Daytime variant of GlMultGroup with no extra fields. Lombok's canEqual makes a GlMultGroup and a
 * GlMultGroupDaytime unequal even when every field matches.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 日间分录多要素分组汇总
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlMultGroupDaytime extends GlMultGroup {

    private static final long serialVersionUID = 1L;
}
