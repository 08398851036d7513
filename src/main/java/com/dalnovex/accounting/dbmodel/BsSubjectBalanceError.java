/*
 * Holds only systemId and tranDate. Two error rows for the same system and date are therefore
 * equal, whatever their BasePo state.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 来源系统科目余额核对的错误记录
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BsSubjectBalanceError extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private Date tranDate;
}
