/*
 * One imported row naming a branch, glCode and glAcctNo with two flags. batchNo and seqNo locate
 * the row, and status and errorDesc are plain strings.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 手工记账与透支许可的导入明细
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlAllowManualDetail extends BasePo {

    private static final long serialVersionUID = 1L;

    private String seqNo;
    private String batchNo;
    private String branch;
    private String glCode;
    private String glAcctNo;
    private String manualAccountFlag;
    private String odFacility;
    private String status;
    private String errorDesc;
}
