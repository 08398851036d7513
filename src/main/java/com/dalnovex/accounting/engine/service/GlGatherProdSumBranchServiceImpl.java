/*
 * Fans each product group row out into one group sum row per summary branch listed for its branch.
 * All the new rows are then inserted in one batch.
 */
package com.dalnovex.accounting.engine.service;

import com.dalnovex.accounting.dbmodel.GlProdGroup;
import com.dalnovex.accounting.dbmodel.GlProdGroupSum;
import com.dalnovex.accounting.engine.api.GlGatherProdSumBranchService;
import com.dalnovex.accounting.engine.dao.impl.GlProdGroupSumDao;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 产品分录日汇总按上级机构汇总：每行记入其机构的各级上级机构，原机构记为sourceBranch
 */
@Service
public class GlGatherProdSumBranchServiceImpl implements GlGatherProdSumBranchService {

    private static final String SUM_BRANCH_MAP = "SUM_BRANCH_MAP";

    @Resource
    private GlProdGroupSumDao glProdGroupSumDao;

    @Override
    public void insertSum(StepContext stepContext, List<GlProdGroup> glProdGroups) {
        // The step parameter maps a branch to its summary branches. It must be set on the step
        // context, since a null map would throw on getOrDefault.
        Map<String, List<String>> sumBranchMap = stepContext.getParam(SUM_BRANCH_MAP);
        // One timestamp is taken per call, so every row built from this chunk shares it.
        String tranTimestamp = DateUtils.getDateTime();
        List<GlProdGroupSum> glProdGroupSums = new ArrayList<>();
        for (GlProdGroup glProdGroup : glProdGroups) {
            // A branch missing from the map yields no rows. For example, a branch whose summary
            // branches are A and B yields two rows, with branch A and B and the original branch as
            // sourceBranch.
            for (String sumBranch : sumBranchMap.getOrDefault(glProdGroup.getBranch(), Collections.emptyList())) {
                GlProdGroupSum glProdGroupSum = new GlProdGroupSum();
                // indexId is not copied, so each new row starts without one.
                BeanUtils.copyProperties(glProdGroup, glProdGroupSum, "indexId");
                glProdGroupSum.setBranch(sumBranch);
                glProdGroupSum.setSourceBranch(glProdGroup.getBranch());
                glProdGroupSum.setTranTimestamp(tranTimestamp);
                glProdGroupSums.add(glProdGroupSum);
            }
        }
        glProdGroupSumDao.insertAddBatch(glProdGroupSums);
    }
}
