/*
 * Adds no fields to BsGlPost; callSuper = true makes equality rest on the inherited state alone.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 跨业务单元会计分录，待多业务单元清算
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MulBuPost extends BsGlPost {

    private static final long serialVersionUID = 1L;
}
