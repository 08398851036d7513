/*
 * Records one branch change keyed by amendSeqNo: the change type, old and new branch, parentBranch
 * and effectDate. tranTimestamp is a String, and equality covers all twelve fields.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 机构变更：变更类型(branch 机构撤并)、原机构、新机构与生效日期
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlBranchChange extends BasePo {

    private static final long serialVersionUID = 1L;

    private String amendSeqNo;
    private String branchChangeType;
    private String oldBranch;
    private String newBranch;
    private Date effectDate;
    private String petFlag;
    private String adjustFlag;
    private Date tranDate;
    private String systemId;
    private String prodType;
    private String tranTimestamp;
    private String parentBranch;
}
