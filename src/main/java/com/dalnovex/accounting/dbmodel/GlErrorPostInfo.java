/*
 * One source-system posting that did not match its additional information. It carries enough of
 * the entry to find it again (system, date, reference, sequence, branch, currency, GL code, side
 * and amount), plus errorDesc.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分录差错信息：来源系统的分录与分录附加信息核对不符的记录
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlErrorPostInfo extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private Date tranDate;
    private String reference;
    private String glSeqNo;
    private String branch;
    private String ccy;
    private String glCode;
    private String crDrInd;
    private BigDecimal amount;
    private String errorDesc;
}
