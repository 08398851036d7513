/*
 * One change of a branch's settlement branch from settleBranchSource to settleBranchTarget,
 * effective from effectDate, with petFlag held as a String status.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 清算机构变更：机构的清算机构由原清算机构变为新清算机构
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlSettleBranchChange extends BasePo {

    private static final long serialVersionUID = 1L;

    private String branch;
    private String settleBranchSource;
    private String settleBranchTarget;
    private Date effectDate;
    private String petFlag;
}
