/*
 * Rolls a branch's multi-layer posting groups, selected with the next run date, up the subject and
 * branch trees into mul_gl_post_group_sum rows. coaBranchSumCode writes one row per control
 * subject of each group's subject and keeps the branch. coaSumBranchBaseCode writes one row per
 * superior branch and keeps the subject. coaSumBranchCode takes the rows that reached this branch
 * from sub-branches and writes one row per control subject. Each step reads its branch from the
 * data-location node id and its maps from step params, and all new rows get index ids from one
 * sequence call before a batch insert.
 */
package com.dalnovex.accounting.stateTrans.service;

import com.dalnovex.accounting.common.FmRptCommon;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlPostGroup;
import com.dalnovex.accounting.dbmodel.MulGlPostGroupSum;
import com.dalnovex.accounting.engine.dao.impl.MulGlPostGroupDao;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.stateTrans.api.CoaSumGroupService;
import com.dalnovex.accounting.stateTrans.repository.CoaSumPostGroupRepo;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 多层账分录汇总(mul_gl_post_group)在交易日期(下一会计日期前)沿科目树、机构树归集到mul_gl_post_group_sum(状态O)：
 * 行的source_branch、source_subject_code为其来源机构与来源科目。机构为分段节点，块中的机构只决定是否处理。
 */
@Service
public class CoaSumGroupServiceImpl implements CoaSumGroupService {

    /**
     * Step-param keys; SUBJCET_KEY is spelled as it stands and must equal the key used to put the
     * subject map into the context.
     */
    private static final String SUBJCET_KEY = "SUBJCET_KEY";
    private static final String BRANCH_MAP = "BRANCH_MAP";
    private static final String SUM_BRANCH_MAP = "SUM_BRANCH_MAP";
    private static final String GL_SYSTEM = "GL_SYSTEM";

    @Resource
    private MulGlPostGroupDao mulGlPostGroupDao;
    @Resource
    private CoaSumPostGroupRepo coaSumPostGroupRepo;
    @Resource
    private FmRptCommon fmRptCommon;

    /**
     * 本机构的分录汇总，一个上级科目一行(机构不变)
     */
    @Override
    @SuppressWarnings("unchecked")
    public void coaBranchSumCode(StepContext stepContext, List<GlFmBranch> branches) {
        Map<String, GlSubject> acSubjectMap = (Map<String, GlSubject>) stepContext.getParam(SUBJCET_KEY);
        GlSystem glSystem = (GlSystem) stepContext.getParam(GL_SYSTEM);
        // The branch processed is the node id of the data location, not an element of branches.
        String branch = stepContext.getDataLocation().getNodeId();
        List<MulGlPostGroupSum> sums = new ArrayList<>();
        // Example: a group on subject S whose control-subject list is P1 and P2 yields two rows,
        // on P1 and on P2, both with source subject S and the group's amounts.
        for (MulGlPostGroupSum groupSum : groupSums(glSystem.getNextRunDate(), branch)) {
            addToControlSubjects(sums, groupSum, acSubjectMap);
        }
        insert(sums);
    }

    /**
     * 本机构的分录汇总，一个上级机构一行(科目不变)
     */
    @Override
    @SuppressWarnings("unchecked")
    public void coaSumBranchBaseCode(StepContext stepContext, List<GlFmBranch> branches) {
        Map<String, GlFmBranch> glFmBranchMap = (Map<String, GlFmBranch>) stepContext.getParam(BRANCH_MAP);
        Map<String, List<String>> sumBranchListMap = (Map<String, List<String>>) stepContext.getParam(SUM_BRANCH_MAP);
        GlSystem glSystem = (GlSystem) stepContext.getParam(GL_SYSTEM);
        String branch = stepContext.getDataLocation().getNodeId();
        // A branch with no entry in the superior-branch map writes nothing.
        List<String> sumBranchList = sumBranchListMap.get(branch);
        if (BusiUtil.isNull(sumBranchList)) {
            return;
        }
        List<MulGlPostGroupSum> groupSums = groupSums(glSystem.getNextRunDate(), branch);
        List<MulGlPostGroupSum> sums = new ArrayList<>();
        // Each group is copied once per superior branch: two superiors and three groups give six
        // rows. The branch lookup sits inside the inner loop, so a missing superior raises
        // COMMON0007 only when the branch has at least one group.
        for (String sumBranch : sumBranchList) {
            for (MulGlPostGroupSum groupSum : groupSums) {
                GlFmBranch glFmBranch = glFmBranchMap.get(sumBranch);
                if (BusiUtil.isNull(glFmBranch)) {
                    throw Exceptions.createException("COMMON0007", sumBranch);
                }
                // The row moves to the superior's branch code while its subject stays the same.
                sums.add(derive(groupSum, glFmBranch.getBranch(), groupSum.getGlCode()));
            }
        }
        insert(sums);
    }

    /**
     * 本机构自下级机构归集来的原科目汇总，一个上级科目一行
     */
    @Override
    @SuppressWarnings("unchecked")
    public void coaSumBranchCode(StepContext stepContext, List<GlFmBranch> branches) {
        Map<String, GlSubject> acSubjectMap = (Map<String, GlSubject>) stepContext.getParam(SUBJCET_KEY);
        GlSystem glSystem = (GlSystem) stepContext.getParam(GL_SYSTEM);
        String branch = stepContext.getDataLocation().getNodeId();
        List<MulGlPostGroupSum> sums = new ArrayList<>();
        // Reads the rows rolled up to this branch from its sub-branches, so those branches'
        // roll-up must already have run for the same date.
        for (MulGlPostGroupSum subBranchSum : coaSumPostGroupRepo.selectFromSubBranches(glSystem.getNextRunDate(), branch)) {
            // The derived rows stay on this branch, and the source branch copied from the input
            // row still names the sub-branch.
            addToControlSubjects(sums, subBranchSum, acSubjectMap);
        }
        insert(sums);
    }

    /**
     * 机构在交易日期前的分录汇总，以汇总行表示(来源机构、来源科目为其本身)
     */
    private List<MulGlPostGroupSum> groupSums(Date tranDate, String branch) {
        // Each selected group becomes a sum row whose source branch and source subject are its own
        // branch and subject, the starting point that every derived row copies.
        Map<String, Object> param = new HashMap<>(2);
        param.put("tranDate", tranDate);
        param.put("branch", branch);
        List<MulGlPostGroup> groups = mulGlPostGroupDao.selectList("selectForSum", param);
        List<MulGlPostGroupSum> groupSums = new ArrayList<>();
        for (MulGlPostGroup group : groups) {
            MulGlPostGroupSum groupSum = new MulGlPostGroupSum();
            BeanUtils.copyProperties(group, groupSum);
            groupSum.setSourceBranch(group.getBranch());
            groupSum.setSourceSubjectCode(group.getGlCode());
            groupSums.add(groupSum);
        }
        return groupSums;
    }

    private void addToControlSubjects(List<MulGlPostGroupSum> sums, MulGlPostGroupSum from, Map<String, GlSubject> acSubjectMap) {
        // One row is written per subject in the returned list; an empty list writes nothing for
        // that row.
        for (String controlSubject : fmRptCommon.getSumGlCodeGatherList(from.getGlCode(), acSubjectMap, new ArrayList<>())) {
            sums.add(derive(from, from.getBranch(), controlSubject));
        }
    }

    /**
     * 归集行：金额与要素同来源行，机构、科目为归集到的机构、科目，来源科目为来源行的科目
     */
    private static MulGlPostGroupSum derive(MulGlPostGroupSum from, String branch, String glCode) {
        MulGlPostGroupSum sum = new MulGlPostGroupSum();
        // copyProperties carries the amounts, source branch and elements over; the source subject
        // is then set from the source row's current subject, replacing the copied one.
        BeanUtils.copyProperties(from, sum);
        sum.setBranch(branch);
        sum.setGlCode(glCode);
        sum.setSourceSubjectCode(from.getGlCode());
        sum.setStatus("O");
        return sum;
    }

    private void insert(List<MulGlPostGroupSum> sums) {
        if (BusiUtil.isNull(sums)) {
            return;
        }
        // Ids come as one block of sums.size() values assigned in list order, replacing any id
        // copied from the source row; an empty list returns before the sequence is touched.
        List<Long> seqs = GlSequences.getMulGlPostGroupSumIndexIdList(sums.size());
        for (int i = 0; i < sums.size(); i++) {
            sums.get(i).setIndexId(seqs.get(i));
        }
        coaSumPostGroupRepo.insertAddBatch(sums);
    }
}
