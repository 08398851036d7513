/*
 * Builds ancestor lists for the branch and subject hierarchies so a figure can be rolled up to
 * every higher level. Branches are walked iteratively through parentBranch. Subjects are walked
 * recursively through controlSubject, and getSumGlCodeGatherMap runs that walk for each subject.
 * getControlSubjectMap gives the opposite direction: from a parent to its direct children. Both
 * walks stop on a missing link or a repeated code.
 */
package com.dalnovex.accounting.common;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.util.BusiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 汇总的机构层级与科目层级：机构汇总到其各级上级机构(parentBranch)，科目汇总到其各级上级科目(controlSubject)
 */
@Component
public class FmRptCommon {

    /**
     * @return 机构到其各级上级机构(由近及远)的映射
     */
    public Map<String, List<String>> getSumBranchGatherMap(Map<String, GlFmBranch> glFmBranchMap) {
        Map<String, List<String>> sumBranchMap = new HashMap<>();
        for (GlFmBranch glFmBranch : glFmBranchMap.values()) {
            List<String> sumBranches = new ArrayList<>();
            GlFmBranch parent = glFmBranchMap.get(glFmBranch.getParentBranch());
            // Stops at a missing parent, at a parent already collected (a cycle), or at the branch
            // itself. For example, with A→B→C and C's parent set to C, A gets [B, C]: B and C are
            // added, then C is seen again.
            while (parent != null && !sumBranches.contains(parent.getBranch()) && BusiUtil.isNotEquals(parent.getBranch(), glFmBranch.getBranch())) {
                sumBranches.add(parent.getBranch());
                parent = glFmBranchMap.get(parent.getParentBranch());
            }
            sumBranchMap.put(glFmBranch.getBranch(), sumBranches);
        }
        return sumBranchMap;
    }

    /**
     * 科目的各级上级科目(由近及远)加入sumGlCodes
     *
     * @return sumGlCodes
     */
    public List<String> getSumGlCodeGatherList(String glCode, Map<String, GlSubject> acSubjectMap, List<String> sumGlCodes) {
        GlSubject glSubject = acSubjectMap.get(glCode);
        String controlSubject = glSubject == null ? null : glSubject.getControlSubject();
        // Stops when the subject is unknown, has no control subject, or its control subject is
        // already in the list. In a loop X→Y→X, X's list becomes [Y, X].
        if (BusiUtil.isNull(controlSubject) || sumGlCodes.contains(controlSubject)) {
            return sumGlCodes;
        }
        sumGlCodes.add(controlSubject);
        return getSumGlCodeGatherList(controlSubject, acSubjectMap, sumGlCodes);
    }

    /**
     * @return 上级科目到其直接下级科目的映射
     */
    public Map<String, List<String>> getControlSubjectMap(Map<String, GlSubject> acSubjectMap) {
        Map<String, List<String>> controlSubjectMap = new HashMap<>();
        for (GlSubject glSubject : acSubjectMap.values()) {
            if (BusiUtil.isNotNull(glSubject.getControlSubject())) {
                // Subjects without a control subject are not added as anyone's child. Child order
                // follows the input map's iteration order.
                controlSubjectMap.computeIfAbsent(glSubject.getControlSubject(), code -> new ArrayList<>()).add(glSubject.getSubjectCode());
            }
        }
        return controlSubjectMap;
    }

    /**
     * @return 科目到其各级上级科目(由近及远)的映射
     */
    public Map<String, List<String>> getSumGlCodeGatherMap(Map<String, GlSubject> acSubjectMap) {
        Map<String, List<String>> sumGlCodeMap = new HashMap<>();
        for (String glCode : acSubjectMap.keySet()) {
            // Each subject gets a fresh list, so one subject's ancestors never leak into another's
            // result.
            sumGlCodeMap.put(glCode, getSumGlCodeGatherList(glCode, acSubjectMap, new ArrayList<>()));
        }
        return sumGlCodeMap;
    }
}
