/*
 * Holds only systemId and tranDate. Equality uses just these two fields and ignores BasePo state.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 来源系统科目余额按科目汇总后的余额
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsSubjectBalanceSum extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private Date tranDate;
}
