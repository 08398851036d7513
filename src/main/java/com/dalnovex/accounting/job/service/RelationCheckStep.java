/*
 * Runs relation checks between parent and child branches of the general ledger for one day or a
 * range of days, writing a detail row for each mismatched account pair and a summary row per
 * branch. For each day it loads the enabled rules for RECHECK1 to RECHECK7. For each rule it takes
 * the parent branches at hierarchy "0" or "1", their children from BranchService, and the accounts
 * under the rule's two GL codes from the current or the history table. A parent-branch account
 * under glCode, held for the child's internal client, is paired with a child-branch account under
 * checkScope, held for the parent's internal client in the same currency, and pairs whose absolute
 * balances differ are stored.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlCheckAcct;
import com.dalnovex.accounting.dbmodel.GlCheckAcctRule;
import com.dalnovex.accounting.dbmodel.GlCheckRelatedDetail;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctRuleDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckRelatedDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("relationCheckStep")
public class RelationCheckStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(RelationCheckStep.class);
    /**
     * The seven check numbers that createOneDay sends to the rule query, so only rules under these
     * numbers are run.
     */
    private static final String RECHECK1 = "RECHECK1";
    private static final String RECHECK2 = "RECHECK2";
    private static final String RECHECK3 = "RECHECK3";
    private static final String RECHECK4 = "RECHECK4";
    private static final String RECHECK5 = "RECHECK5";
    private static final String RECHECK6 = "RECHECK6";
    private static final String RECHECK7 = "RECHECK7";
    @Resource
    private GlStor glStor;
    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private GlCheckRelatedDetailDao glCheckRelatedDetailDao;
    @Resource
    private GlCheckAcctDao glCheckAcctDao;
    @Resource
    private GlCheckAcctRuleDao glCheckAcctRuleDao;
    @Resource
    private GlAcctHistDao glAcctHistDao;
    @Resource
    private GlSubjectDao glSubjectDao;
    @Resource
    private BranchService branchService;

    /**
     * Checks the single date that DateUtils.getLastDay derives from the next run date; the null
     * end date limits amongDay to that one date, and false selects the current account table.
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        Date runDate = glStor.getGlSystem().getRunDate();
        Date nextRunDate = glStor.getGlSystem().getNextRunDate();
        Date lastNextRunDate = DateUtils.getLastDay(nextRunDate);
        amongDay(lastNextRunDate, null, false);
    }

    /**
     * Calls createOneDay once per date from startDate through endDate. A null endDate leaves days
     * at 0, so only startDate runs; if diffDays gives 2, i takes the values 0, 1 and 2, and three
     * dates are checked; a negative count checks none.
     */
    public void amongDay(Date startDate, Date endDate, boolean isHist) {
        long days = 0;
        if (endDate != null) {
            days = DateUtils.diffDays(endDate, startDate);
        }
        Date currentDate = (Date) startDate.clone();
        for (int i = 0; i <= days; i++) {
            createOneDay(currentDate, isHist);
            currentDate = DateUtils.addDays(currentDate, 1);
        }
    }

    /**
     * The rules are fetched once and handled in list order; runDate is only stamped on the rows
     * written and does not filter the accounts read.
     */
    public void createOneDay(Date runDate, boolean isHist) {
        List<String> checkNoList = new ArrayList<>();
        checkNoList.add(RECHECK1);
        checkNoList.add(RECHECK2);
        checkNoList.add(RECHECK3);
        checkNoList.add(RECHECK4);
        checkNoList.add(RECHECK5);
        checkNoList.add(RECHECK6);
        checkNoList.add(RECHECK7);
        Map checkMap = new HashMap<>();
        // 设置待处理的检查编号列表。
        checkMap.put("checkNoList", checkNoList);
        checkMap.put("switchYn", "Y");//开关置为Y 才执行校验

        //查询关联检查规则表
        List<GlCheckAcctRule> glCheckAcctRuleList = glCheckAcctRuleDao.selectByCheckNo(checkMap);
        if (BusiUtil.isNull(glCheckAcctRuleList)) {
            return;
        }
        //循环校验规则数据
        for (GlCheckAcctRule glCheckAcctRule : glCheckAcctRuleList) {

            // Hierarchy "0" uses level-0 branches as parents and "1" uses level-1 branches. Any
            // other value skips this rule, and later rules in the list are still processed.
            switch (glCheckAcctRule.getHierarchy()) {
                case "0":
                    hierarchyCodeOneMain(glCheckAcctRule, runDate, isHist);
                    break;
                case "1":
                    hierarchyCodeTwoMain(glCheckAcctRule, runDate, isHist);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Level-0 branches act as parents; a parent with no child, or a rule whose codes find no
     * accounts, is skipped without writing anything.
     */
    private void hierarchyCodeOneMain(GlCheckAcctRule glCheckAcctRule, Date runDate, boolean isHist) {
        // 层级0的机构及其下级机构
        String hierarchyCode1 = "0";
        List<GlFmBranch> fmBranchList1 = fmBranchQuery(hierarchyCode1);
        if (BusiUtil.isNull(fmBranchList1)) {
            return;
        }
        for (GlFmBranch fmBranch : fmBranchList1) {
            GlFmBranch glFmBranch = new GlFmBranch();
            glFmBranch.setParentBranch(fmBranch.getBranch());
            // Children are listed by a branch template whose only field set is parentBranch,
            // holding this parent's branch code.
            List<GlFmBranch> fmBranchList2 = branchService.list(glFmBranch);
            if (BusiUtil.isNull(fmBranchList2)) {
                //该机构下不存在下级机构,跳过
                continue;
            }
            // The account list depends only on the rule and isHist, so the same query runs again
            // for each parent branch.
            List<GlAcct> glAcctList = glAcctQuery(glCheckAcctRule, isHist);
            if (BusiUtil.isNull(glAcctList)) {
                //未查到账户数据,跳过
                continue;
            }
            // 参数(待检查账户集合,检查规则信息,上级机构信息,下级机构列表,跑批日期)
            analysisGlAcct(glAcctList, glCheckAcctRule, fmBranch, fmBranchList2, runDate);

        }
    }

    /**
     * Same flow as hierarchyCodeOneMain, but level-1 branches act as parents.
     */
    private void hierarchyCodeTwoMain(GlCheckAcctRule glCheckAcctRule, Date runDate, boolean isHist) {
        // 层级1的机构及其下级机构
        String hierarchyCode2 = "1";
        List<GlFmBranch> fmBranchList2 = fmBranchQuery(hierarchyCode2);
        if (BusiUtil.isNull(fmBranchList2)) {
            return;
        }
        for (GlFmBranch fmBranch : fmBranchList2) {
            GlFmBranch glFmBranch = new GlFmBranch();
            glFmBranch.setParentBranch(fmBranch.getBranch());
            List<GlFmBranch> fmBranchList3 = branchService.list(glFmBranch);
            if (BusiUtil.isNull(fmBranchList3)) {
                //该机构下不存在下级机构,跳过
                continue;
            }
            List<GlAcct> glAcctList = glAcctQuery(glCheckAcctRule, isHist);
            if (BusiUtil.isNull(glAcctList)) {
                //未查到账户数据,跳过
                continue;
            }
            // 参数(待检查账户集合,检查规则信息,上级机构信息,下级机构列表,跑批日期)
            analysisGlAcct(glAcctList, glCheckAcctRule, fmBranch, fmBranchList3, runDate);
        }
    }

    /**
     * Adds glCode, then checkScope, to the code filter only when both are non-null, so a rule
     * missing either one sends an empty code list to the query. The result holds accounts of every
     * branch under these codes, and analysisGlAcct narrows it by branch, client and currency.
     */
    private List<GlAcct> glAcctQuery(GlCheckAcctRule glCheckAcctRule, boolean isHist) {
        // 按规则中的科目查询账户
        List<String> glCodeList = new ArrayList<>();
        if (BusiUtil.isNotNullAll(glCheckAcctRule.getCheckScope(), glCheckAcctRule.getGlCode())) {
            glCodeList.add(glCheckAcctRule.getGlCode());
            glCodeList.add(glCheckAcctRule.getCheckScope());
        }
        List<GlAcct> glAcctList;
        Map param = new HashMap<>();
        param.put("glCodeList", glCodeList);
        // History mode reads through GlAcctHistDao; otherwise the current table is read through
        // selectList with the same statement name and parameter.
        if (isHist) {
            glAcctList = glAcctHistDao.selectByglCodeList(param);
        } else {
            glAcctList = glAcctDao.selectList("selectByglCodeList", param);
        }
        return glAcctList;
    }

    private List<GlFmBranch> fmBranchQuery(String hierarchy) {
        // 查询指定层级的全部机构
        GlFmBranch glFmBranch = new GlFmBranch();
        glFmBranch.setHierarchy(hierarchy);
        return branchService.list(glFmBranch);
    }

    private void analysisGlAcct(List<GlAcct> glAcctList, GlCheckAcctRule glCheckAcctRule, GlFmBranch fmBranch1, List<GlFmBranch> fmBranchList2, Date runDate) {
        // Holds the parent-account branches that already have a GlCheckAcct row from this call, so
        // a branch gets one summary row however many of its pairs differ. The map is new on each
        // call, so another rule or parent branch can write another row for the same branch.
        Map map = new HashMap<>();
        // 循环下级机构进行比较
        for (GlFmBranch fmBranch2 : fmBranchList2) {
            for (GlAcct glAcct1 : glAcctList) {
                List<GlAcct> glAcctTemp1 = new ArrayList<>();
                List<GlAcct> glAcctTemp2 = new ArrayList<>();
                // Parent-side account: it must be in the child's parent branch, belong to the
                // child's internal client and use the rule's glCode; every other account is
                // skipped for this child.
                if (BusiUtil.isEquals(glAcct1.getBranch(), fmBranch2.getParentBranch())
                        && BusiUtil.isEquals(glAcct1.getClientNo(), fmBranch2.getInternalClient())
                        && BusiUtil.isEquals(glAcct1.getGlCode(), glCheckAcctRule.getGlCode())) {
                    glAcctTemp1.add(glAcct1);
                } else {
                    continue;
                }
                // Child-side counterpart: it must be booked in the child branch for the parent's
                // internal client, under checkScope, in glAcct1's currency; several matches can be
                // collected.
                for (GlAcct glAcct2 : glAcctList) {
                    // 下级机构中与上级机构内部客户对应的账户
                    if (BusiUtil.isEquals(glAcct2.getBranch(), fmBranch2.getBranch())
                            && BusiUtil.isEquals(glAcct2.getClientNo(), fmBranch1.getInternalClient())
                            && BusiUtil.isEquals(glAcct2.getGlCode(), glCheckAcctRule.getCheckScope())
                            && BusiUtil.isEquals(glAcct2.getCcy(), glAcct1.getCcy())) {
                        glAcctTemp2.add(glAcct2);
                    }
                }
                if (BusiUtil.isNotNullAll(glAcctTemp1, glAcctTemp2)) {
                    glAcctTemp1.stream().sorted(Comparator.comparing(GlAcct::getCcy));
                    glAcctTemp2.stream().sorted(Comparator.comparing(GlAcct::getCcy));
                    // glAcctTemp1 holds only glAcct1 here, so a single comparison runs, against
                    // the first counterpart in glAcctTemp2.
                    for (int i = 0; i < glAcctTemp1.size(); i++) {
                        // Signs are dropped and compareTo ignores scale: balances of 100.00 and
                        // -100 count as equal, while 100 and 90 produce a mismatch.
                        BigDecimal amount1 = BusiUtil.abs(glAcctTemp1.get(i).getActualBal());
                        BigDecimal amount2 = BusiUtil.abs(glAcctTemp2.get(i).getActualBal());
                        if (amount1.compareTo(amount2) != 0) {
                            String seqNo = String.valueOf(GlSequences.getCheckAcctSeq());
                            String key = glAcctTemp1.get(i).getBranch();
                            createGlCheckRelatedDetail(glAcctTemp1.get(i), glAcctTemp2.get(i), glCheckAcctRule, runDate, seqNo);
                            if (!map.containsKey(key)) {
                                map.put(key, key);
                                createGlCheckAcct(glAcctTemp1.get(i), glCheckAcctRule, runDate);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Summary row keyed by the parent-side account's branch, the rule's check number and kind, and
     * the run date.
     */
    private void createGlCheckAcct(GlAcct glAcct, GlCheckAcctRule glCheckAcctRule, Date runDate) {
        GlCheckAcct glCheckAcct = new GlCheckAcct();
        glCheckAcct.setBranch(glAcct.getBranch());
        glCheckAcct.setCheckNo(glCheckAcctRule.getCheckNo());
        glCheckAcct.setTranDate(runDate);
        glCheckAcct.setCheckKind(glCheckAcctRule.getCheckKind());
        glCheckAcctDao.insert(glCheckAcct);
    }

    /**
     * The child-side account fills glAcctNo, branch and actualBal, and the parent-side account
     * fills attachedAcctNo, parentBranch, attachedActualBal, currency and GL code. The subject,
     * found by the parent-side GL code, supplies the balance direction.
     */
    private void createGlCheckRelatedDetail(GlAcct glAcctListTemp1, GlAcct glAcctListTemp2, GlCheckAcctRule glCheckAcctRule, Date runDate, String seqNo) {
        GlCheckRelatedDetail glCheckRelatedDetail = new GlCheckRelatedDetail();
        GlSubject glSubject = new GlSubject();
        glSubject.setSubjectCode(glAcctListTemp1.getGlCode());
        glSubject = (GlSubject) glSubjectDao.selectOne(glSubject);
        //科目余额方向为贷时,金额取反
        if (BusiUtil.isEquals(glSubject.getBalanceWay(), "C")) {
            glCheckRelatedDetail.setActualBal(glAcctListTemp2.getActualBal().negate());
            glCheckRelatedDetail.setAttachedActualBal(glAcctListTemp1.getActualBal().negate());
        } else {
            glCheckRelatedDetail.setActualBal(glAcctListTemp2.getActualBal());
            glCheckRelatedDetail.setAttachedActualBal(glAcctListTemp1.getActualBal());
        }
        glCheckRelatedDetail.setBalanceWay(glSubject.getBalanceWay());
        glCheckRelatedDetail.setSeqNo(seqNo);
        glCheckRelatedDetail.setGlAcctNo(glAcctListTemp2.getGlAcctNo());
        glCheckRelatedDetail.setAttachedAcctNo(glAcctListTemp1.getGlAcctNo());
        glCheckRelatedDetail.setBranch(glAcctListTemp2.getBranch());
        glCheckRelatedDetail.setParentBranch(glAcctListTemp1.getBranch());
        glCheckRelatedDetail.setCcy(glAcctListTemp1.getCcy());
        glCheckRelatedDetail.setCheckNo(glCheckAcctRule.getCheckNo());
        glCheckRelatedDetail.setGlCode(glAcctListTemp1.getGlCode());
        glCheckRelatedDetail.setTranDate(runDate);
        glCheckRelatedDetailDao.insert(glCheckRelatedDetail);
    }

}
