/*
 * Reconciliation header with seven fields, all part of equality. reference is the field it shares
 * with GlBatchDetail.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 日间批量对账抬头
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBatchHeader extends BasePo {

    private static final long serialVersionUID = 1L;

    private String reference;
    private String systemId;
    private Date tranDate;
    private String status;
    private String branch;
    private String ccy;
    private String reversal;
}
