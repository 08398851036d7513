package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 多层账分录
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MulGlPost extends GlPost {

    private static final long serialVersionUID = 1L;
}
