/*
 * Finds the entries posted on each day in a range to subjects whose status is D, for branches at
 * the hierarchy given by the ASCHECK rule, and records them as check results. amongDay walks the
 * dates and calls createOneDay for each one; createOneDay reads the rule, the branches and the
 * subjects again for that day. Entries come from the posting table and the general ledger table,
 * or from their history tables, merged into one BsGlPost list. Each entry gets a detail row, and
 * each branch found among that day's entries gets one check row.
 */
package com.dalnovex.accounting.check;

import com.dalnovex.accounting.convert.GlPostToBsGLPostConvert;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlCheckAcct;
import com.dalnovex.accounting.dbmodel.GlCheckAcctRule;
import com.dalnovex.accounting.dbmodel.GlCheckPostDetail;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckAcctRuleDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckPostDetailDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectDao;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 暂停或未结单账户控制(批量分录)：规则ASCHECK层级的机构在核对日记入状态为D(暂停/未结单)科目的分录，
 * 取当日入账分录(bs_gl_post)与总账分录(gl_post)，历史时取其历史表；每条分录登记明细，每个机构登记一条核对
 */
@Service
public class AcctStopCheckBatch {

    private static final Logger log = LoggerFactory.getLogger(AcctStopCheckBatch.class);

    static final String ASCHECK = "ASCHECK";
    private static final String SUBJECT_STATUS_D = "D";
    private static final String CR_DR_IND_D = "D";

    @Resource
    private GlCheckAcctRuleDao glCheckAcctRuleDao;
    @Resource
    private GlCheckAcctDao glCheckAcctDao;
    @Resource
    private GlCheckPostDetailDao glCheckPostDetailDao;
    @Resource
    private GlSubjectDao glSubjectDao;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private BsGlPostHistDao bsGlPostHistDao;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlPostHistDao glPostHistDao;
    @Resource
    private BranchService branchService;

    /**
     * 逐日核对[startDate, endDate]，endDate为空时只核对startDate
     *
     * @param isHist 是否取分录历史表
     */
    public void amongDay(Date startDate, Date endDate, boolean isHist) {
        // Loop count is days + 1, so a null endDate checks only startDate and a difference of 2
        // checks three dates.
        long days = endDate == null ? 0 : DateUtils.diffDays(endDate, startDate);
        Date currentDate = startDate;
        for (int i = 0; i <= days; i++) {
            createOneDay(currentDate, isHist);
            currentDate = DateUtils.addDays(currentDate, 1);
        }
    }

    private void createOneDay(Date runDate, boolean isHist) {
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("checkNo", ASCHECK);
        GlCheckAcctRule rule = glCheckAcctRuleDao.selectOne("selectOne", checkMap);
        // Without an ASCHECK rule this day is skipped; other days in the range still run and look
        // the rule up again.
        if (BusiUtil.isNull(rule)) {
            return;
        }
        GlFmBranch branchParam = new GlFmBranch();
        branchParam.setHierarchy(rule.getHierarchy());
        // Only branches at the rule's hierarchy are passed to the entry queries.
        List<GlFmBranch> fmBranchList = branchService.list(branchParam);
        // All subjects are loaded and filtered in memory, keeping those whose status equals D.
        List<GlSubject> subjects = glSubjectDao.selectAll().stream()
                .filter(e -> BusiUtil.isEquals(e.getSubjectStatus(), SUBJECT_STATUS_D)).collect(Collectors.toList());
        // No branches or no status-D subjects means no entries can match, so no query runs.
        if (BusiUtil.isNull(fmBranchList) || BusiUtil.isNull(subjects)) {
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("acSubjectList", subjects);
        param.put("fmBranchList", fmBranchList);
        param.put("postDate", runDate);
        List<BsGlPost> posts = new ArrayList<>();
        if (isHist) {
            posts.addAll(bsGlPostHistDao.selectAcctStopCheck(param));
            // General ledger entries are mapped to BsGlPost so both sources go through one loop.
            posts.addAll(GlPostToBsGLPostConvert.INSTANCE.to(glPostHistDao.selectAcctStopCheck(param)));
        } else {
            posts.addAll(bsGlPostDao.selectAcctStopCheck(param));
            posts.addAll(GlPostToBsGLPostConvert.INSTANCE.to(glPostDao.selectList("selectAcctStopCheck", param)));
        }
        log.info("暂停或未结单科目在{}的分录{}条", runDate, posts.size());
        Set<String> checkedBranches = new HashSet<>();
        for (BsGlPost post : posts) {
            GlCheckPostDetail detail = new GlCheckPostDetail();
            detail.setSeqNo(String.valueOf(GlSequences.getCheckAcctSeq()));
            detail.setCheckNo(rule.getCheckNo());
            detail.setBranch(post.getBranch());
            detail.setCcy(post.getCcy());
            detail.setGlCode(post.getGlCode());
            detail.setSystemId(post.getSystemId());
            detail.setSourceType(post.getSourceType());
            detail.setReference(post.getReference());
            detail.setTranDate(runDate);
            // Only an indicator of D counts as debit; any other value, null included, puts the
            // amount on the credit side, so 30 with D gives debit 30 and credit 0, and otherwise
            // debit 0 and credit 30.
            boolean debit = BusiUtil.isEquals(post.getCrDrInd(), CR_DR_IND_D);
            detail.setDrAmount(debit ? post.getAmount() : BigDecimal.ZERO);
            detail.setCrAmount(debit ? BigDecimal.ZERO : post.getAmount());
            glCheckPostDetailDao.insert(detail);
            // The set is new for each day, so a branch gets one check row per date, written with
            // its first entry.
            if (checkedBranches.add(post.getBranch())) {
                GlCheckAcct glCheckAcct = new GlCheckAcct();
                glCheckAcct.setBranch(post.getBranch());
                glCheckAcct.setCheckNo(rule.getCheckNo());
                glCheckAcct.setTranDate(runDate);
                glCheckAcct.setCheckKind(rule.getCheckKind());
                glCheckAcctDao.insert(glCheckAcct);
            }
        }
    }
}
