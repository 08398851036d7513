/*
 * Registers that a branch has entries to check under checkNo on tranDate. The same checkNo field
 * appears on the check rule and on both kinds of detail row.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 账务核对登记：机构在交易日有待核对明细的核对编号
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlCheckAcct extends BasePo {

    private static final long serialVersionUID = 1L;

    private String branch;
    private String checkNo;
    private Date tranDate;
    private String checkKind;
}
