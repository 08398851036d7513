/*
 * Expands currency-control branches to every branch they control, for flattening. The given
 * branches come first in their order, then each branch whose currency-control branch is in the
 * list, without duplicates.
 */
package com.dalnovex.accounting.foreign.exchange.service;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.foreign.exchange.api.FlatPlateBranchService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 平盘机构：币种控制机构及其下属(以之为币种控制机构)的机构
 */
@Service
public class FlatPlateBranchServiceImpl implements FlatPlateBranchService {

    @Resource
    private BranchService branchService;

    @Override
    public List<String> getAllFlatBranchList(List<String> ccyCtrlBranchList) {
        Set<String> branches = new LinkedHashSet<>(ccyCtrlBranchList);
        for (GlFmBranch glFmBranch : branchService.list()) {
            // For example, input [A] with branch B controlled by A and branch C controlled by X
            // gives [A, B].
            if (ccyCtrlBranchList.contains(glFmBranch.getCcyCtrlBranch())) {
                branches.add(glFmBranch.getBranch());
            }
        }
        return new ArrayList<>(branches);
    }
}
