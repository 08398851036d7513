/*
 * Branch parameter row: name, accounting branch, parent, hierarchy level, company and profit
 * centre. It also names the branches this one refers to for tax reporting, earnings and currency
 * control.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 机构参数
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlFmBranch extends BasePo {

    private static final long serialVersionUID = 1L;

    /**
     * 机构号
     */
    private String branch;
    /**
     * 机构名称
     */
    private String branchName;
    /**
     * 核算机构标志
     */
    private String accountingBranchFlag;
    /**
     * 核算机构(机构的账务记入该机构)
     */
    private String accountingBranch;
    /**
     * 机构的内部客户号
     */
    private String internalClient;
    /**
     * 上级机构
     */
    private String parentBranch;
    /**
     * 是否交易机构(N为非交易行或已撤并)
     */
    private String tranBrInd;
    /**
     * company is the legal entity the branch belongs to.
     */
    private String company;
    /**
     * 机构层级
     */
    private String hierarchy;
    private String profitCenter;
    /**
     * Each field from here on holds another branch code rather than a value of this branch.
     */
    private String taxRptBranch;
    private String foreignEarningsBranch;
    private String baseEarningsBranch;
    private String ccyCtrlBranch;
    /**
     * The ft-prefixed pair mirrors the plain foreign and base earnings pair above.
     */
    private String ftForeignEarningsBranch;
    private String ftBaseEarningsBranch;
}
