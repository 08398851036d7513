/*
 * Records, for each processing day, the postings that match the ASCHECK check rule. exe runs one
 * day at the system run date against live postings; amongDay walks a date range, and either one
 * calls createOneDay per date. createOneDay loads the rule and the branches at the rule's
 * hierarchy, then keeps the subjects whose status is "D". It queries postings for those branches
 * and subjects, from the current or the history table, and the helper methods write one detail row
 * per posting and one check-account row per distinct branch.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlCheckAcct;
import com.dalnovex.accounting.dbmodel.GlCheckAcctRule;
import com.dalnovex.accounting.dbmodel.GlCheckPostDetail;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctRuleDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckPostDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 未结单或暂停账户控制步骤
 * AcctStopCheckStep
 *
 */
@Service("acctStopCheckStep")
public class AcctStopCheckStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(AcctStopCheckStep.class);

    /**
     * Compared with each subject's status to choose the subjects whose postings are collected; it
     * shares its value with CR_DR_IND_D but is tested against a different field.
     */
    private static final String SUBJECT_STATUS_D = "D";
    /**
     * A posting whose indicator equals this value has its amount put in the debit column; any
     * other value, null included, goes to credit.
     */
    private static final String CR_DR_IND_D = "D";

    private static final String ASCHECK = "ASCHECK";  //暂停/未结单账户控制规则号

    @Resource
    private GlStor glStor;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlSubjectDao acsubjectDao;
    @Resource
    private GlCheckAcctRuleDao glCheckAcctRuleDao;
    @Resource
    private GlCheckAcctDao glCheckAcctDao;
    @Resource
    private GlPostHistDao glPostHistDao;
    @Resource
    private GlCheckPostDetailDao glCheckPostDetailDao;
    @Resource
    private BranchService branchService;

    /**
     * With endDate null, amongDay runs exactly one iteration, and false routes the query to the
     * live posting DAO rather than the history DAO.
     */
    @Override
    public void exe(NormalStepContext batchContext) {
        Date runDate=glStor.getGlSystem().getRunDate();
        amongDay(runDate,null,false);
    }

    /**
     * 实现一定日期批量发送
     * @param startDate
     * @param endDate
     */
    public void amongDay(Date startDate, Date endDate,boolean isHist) {

        // Left at 0 when endDate is null, so the loop below still makes one call for startDate
        // alone.
        long days = 0;
        if(endDate!=null) {
            days = DateUtils.diffDays(endDate, startDate);
        }
        // A copy is stepped forward, so the object passed in as startDate is never the one given
        // to createOneDay or addDays.
        Date currentDate = (Date) startDate.clone();
        // Inclusive of both ends, so the loop runs days + 1 times; if diffDays returns 2, dates d,
        // d+1 and d+2 are each processed once.
        for (int i = 0; i <= days; i++) {
            createOneDay(currentDate,isHist);
            currentDate = DateUtils.addDays(currentDate, 1);
        }
    }


    /**
     * 实现一天批量发送
     */
    public void createOneDay(Date runDate,boolean isHist){
        Map checkMap = new HashMap();
        // The rule is found by the "checkNo" key of the "selectOne" statement; with no matching
        // row the day writes nothing.
        checkMap.put("checkNo", ASCHECK);
        GlCheckAcctRule glCheckAcctRule =  glCheckAcctRuleDao.selectOne("selectOne", checkMap);
        if (BusiUtil.isNull(glCheckAcctRule)){
            return;
        }

        GlFmBranch paramMap = new GlFmBranch();
        paramMap.setHierarchy(glCheckAcctRule.getHierarchy());
        // Only branches at the rule's hierarchy are matched, so a rule with a different hierarchy
        // changes which postings qualify.
        List<GlFmBranch> fmBranchList = branchService.list(paramMap);
        if(BusiUtil.isNull(fmBranchList)){
            return;
        }

        // All subjects are loaded and filtered in memory; the query below receives the filtered
        // GlSubject objects themselves, not their codes.
        List<GlSubject> glSubjectList = acsubjectDao.selectAll();
        glSubjectList = glSubjectList.stream().filter(e -> BusiUtil.isEquals(e.getSubjectStatus(), SUBJECT_STATUS_D))
                .collect(Collectors.toList());

        // When no subject has status "D" the day ends before any posting query runs.
        if (BusiUtil.isNull(glSubjectList)) {
            return;
        }

        List<GlPost> glPostList;
        Map param = new HashMap();
        param.put("acSubjectList", glSubjectList);
        param.put("fmBranchList",fmBranchList);
        param.put("postDate",runDate);

        if(isHist){
            glPostList = glPostHistDao.selectAcctStopCheck(param);
        }else{
            glPostList = glPostDao.selectList("selectAcctStopCheck", param);
        }
        // A day with no matching postings has nothing to record and is skipped.
        if (BusiUtil.isNull(glPostList)) {
            return;
        }
        if (BusiUtil.isNotNull(glPostList)) {
            // Holds the branches that already have a GlCheckAcct row in this call; only its keys
            // are ever read.
            Map map = new HashMap();
            for (GlPost glPost : glPostList) {
                // A sequence number is drawn for every posting, including postings whose branch
                // was already seen.
                String seqNo = String.valueOf(GlSequences.getCheckAcctSeq());
                String key=glPost.getBranch();
                // Written before the duplicate check, so postings for branches A, A, B give three
                // detail rows but only two check-account rows, for A and B.
                createGlCheckPostDetail(glPost, glCheckAcctRule, runDate, seqNo);
                if (map.containsKey(key)) {
                    continue;
                }
                map.put(key,key);
                createGlCheckAcct(glPost,glCheckAcctRule,runDate);
            }
        }

    }

    /**
     * Builds the detail row from the posting's identifying fields, but stamps it with the
     * processing date rather than a date taken from the posting.
     */
    private void createGlCheckPostDetail(GlPost glPost, GlCheckAcctRule glCheckAcctRule, Date runDate, String seqNo) {
        GlCheckPostDetail glCheckPostDetail = new GlCheckPostDetail();
        glCheckPostDetail.setCheckNo(glCheckAcctRule.getCheckNo());
        glCheckPostDetail.setBranch(glPost.getBranch());
        glCheckPostDetail.setCcy(glPost.getCcy());
        glCheckPostDetail.setSeqNo(seqNo);
        glCheckPostDetail.setGlCode(glPost.getGlCode());
        glCheckPostDetail.setSystemId(glPost.getSystemId());
        glCheckPostDetail.setSourceType(glPost.getSourceType());
        glCheckPostDetail.setTranDate(runDate);
        if (BusiUtil.isEquals(glPost.getCrDrInd(), CR_DR_IND_D)) {
            glCheckPostDetail.setDrAmount(glPost.getAmount());
            glCheckPostDetail.setCrAmount(BigDecimal.ZERO);
        } else {
            glCheckPostDetail.setCrAmount(glPost.getAmount());
            glCheckPostDetail.setDrAmount(BigDecimal.ZERO);

        }
        glCheckPostDetailDao.insert(glCheckPostDetail);
    }

    /**
     * The header row carries the check kind from the rule; createOneDay makes sure it is written
     * only once per branch per day.
     */
    private void createGlCheckAcct(GlPost glPost, GlCheckAcctRule glCheckAcctRule, Date runDate){
        GlCheckAcct glCheckAcct = new GlCheckAcct();
        glCheckAcct.setBranch(glPost.getBranch());
        glCheckAcct.setCheckNo(glCheckAcctRule.getCheckNo());
        glCheckAcct.setTranDate(runDate);
        glCheckAcct.setCheckKind(glCheckAcctRule.getCheckKind());
        glCheckAcctDao.insert(glCheckAcct);
    }

}
