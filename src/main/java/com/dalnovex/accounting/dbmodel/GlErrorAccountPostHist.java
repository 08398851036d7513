/*
 * History row with no fields of its own. Through callSuper = true, its equality is exactly the
 * parent's.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 差错账务明细的历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlErrorAccountPostHist extends GlErrorAccountPostDetail {

    private static final long serialVersionUID = 1L;
}
