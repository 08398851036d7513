/*
 * A failed business transaction: every BsGlTranHist field plus glIndexId and errorDesc, with
 * equality covering both levels.
 */
package com.dalnovex.accounting.dbmodel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 处理失败的业务交易流水
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlErrorTranHist extends BsGlTranHist {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String errorDesc;
}
