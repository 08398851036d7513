package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 差错账务明细
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlErrorAccountPostDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    private String recordId;
    private String seqNo;
    private String branch;
    private String ccy;
    private String glCode;
    private String crDrInd;
    private BigDecimal amount;
}
