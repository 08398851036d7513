/*
 * One entry to move from oldSubjectCode to newSubjectCode on effectDate, with status and
 * changeType as Strings and a Long glIndexId.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 科目变更：原科目的账户余额转入新科目，status N待处理、Y已处理
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlSubjectChange extends BasePo {

    private static final long serialVersionUID = 1L;

    private Long glIndexId;
    private String oldSubjectCode;
    private String newSubjectCode;
    private Date effectDate;
    /**
     * A plain String, and nothing in this class restricts it to particular values.
     */
    private String status;
    private String changeType;
}
