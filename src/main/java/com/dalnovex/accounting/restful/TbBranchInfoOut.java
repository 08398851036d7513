/*
 * Reply body of the branch-change query, filled by Jackson in TbRpc; Lombok @Data supplies the
 * accessors that the mapper uses.
 */
package com.dalnovex.accounting.restful;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 机构管理系统的机构信息应答：期间内的机构变更(撤并)
 */
@Data
public class TbBranchInfoOut {

    /**
     * Empty by default, so a reply that leaves out this field yields an empty list.
     */
    private List<BranchChangeArray> branchChangeArray = new ArrayList<>();

    /**
     * 一项机构变更：原机构并入新机构，生效日期与登记日期
     */
    @Data
    public static class BranchChangeArray {

        private String oldBranch;
        private String newBranch;
        private Date effectDate;
        private Date tranDate;
    }
}
