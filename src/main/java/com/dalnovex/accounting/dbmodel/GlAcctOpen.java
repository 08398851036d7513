/*
 * Small record keyed by the Long internalKey. equals compares all six fields, and a
 * GlAcctOpenPresume holding identical values is never equal to it because it is a different class.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 总账账户开户登记：激活、再激活与关户
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAcctOpen extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long internalKey;
    private String reActivateFlag;
    private Date tranDate;
    private Date acctCloseDate;
    private String onlineBatch;
    private Date lastChangeDate;
}
