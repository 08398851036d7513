/*
 * Pairs a freqNo code with its freqDesc text, and Lombok generates accessors and equality over
 * both fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 报表频率
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlRptFreq extends BasePo {

    private static final long serialVersionUID = 1L;

    private String freqNo;
    private String freqDesc;
}
