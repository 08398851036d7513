/*
 * Lists the distinct tax reporting branches named in the branch table, ordered by code through a
 * TreeMap, each with a company. Two passes decide the company. The first takes it from the first
 * branch that names the reporting branch. The second overwrites it with the reporting branch's own
 * company when that branch is itself in the list.
 */
package com.dalnovex.accounting.tax.service;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.tax.Entity.TaxBranchEntity;
import com.dalnovex.accounting.tax.api.TaxBranchService;
import com.dalnovex.accounting.util.BusiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 纳税申报机构：各机构的申报机构(tax_rpt_branch)，法人取申报机构本身的法人(申报机构不在机构表时取下属机构的法人)
 */
@Service
public class TaxBranchServiceImpl implements TaxBranchService {

    @Resource
    private BranchService branchService;

    @Override
    public List<TaxBranchEntity> getTaxRptBranch() {
        List<GlFmBranch> branches = branchService.list();
        Map<String, TaxBranchEntity> taxBranches = new TreeMap<>();
        for (GlFmBranch glFmBranch : branches) {
            // Branches with no reporting branch are skipped and add no entry.
            if (BusiUtil.isNotNull(glFmBranch.getTaxRptBranch())) {
                taxBranches.computeIfAbsent(glFmBranch.getTaxRptBranch(), key -> {
                    TaxBranchEntity entity = new TaxBranchEntity();
                    entity.setTaxRptBranch(key);
                    entity.setCompany(glFmBranch.getCompany());
                    return entity;
                });
            }
        }
        for (GlFmBranch glFmBranch : branches) {
            TaxBranchEntity entity = taxBranches.get(glFmBranch.getBranch());
            if (entity != null) {
                entity.setCompany(glFmBranch.getCompany());
            }
        }
        return new ArrayList<>(taxBranches.values());
    }
}
