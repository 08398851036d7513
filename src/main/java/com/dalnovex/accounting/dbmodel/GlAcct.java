package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账账户
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAcct extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long internalKey;
    private String glAcctNo;
    private String branch;
    private String ccy;
    private String glCode;
    private BigDecimal actualBal;
    private String isManual;
    private String isOverdraft;
    private String clientNo;
    private String profitCenter;
    private String seqNo;
    private String groupClient;
    private String systemId;
    private String company;
    private BigDecimal drActualBal;
    private BigDecimal crActualBal;
    private String periodNo;
}
