/*
 * Books validated subject amount rows as ledger postings for the run date and records the rest as
 * errors. Rows arrive grouped by a map key, which becomes both the system and the sending system
 * of each posting. Each row is checked once: a failing one is copied into GlSubjectAmountError
 * with the reason, and a passing one becomes a BsGlPost with status O, data flag EOD and the
 * ledger system's period. Postings are saved in one call, then errors in one batch.
 */
package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSubjectAmountError;
import com.dalnovex.accounting.dbmodel.GlSubjectAmountSource;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.api.EntryService;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectAmountErrorDao;
import com.dalnovex.accounting.engine.fileaccess.api.FileAccessConsolidatedAccounts;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 科目金额合并记账：合规的行记入当日入账分录(状态O、数据标志EOD，入账日期为会计日期)，不合规的行登记错误数据
 */
@Service
public class FileAccessConsolidatedAccountsImpl implements FileAccessConsolidatedAccounts {

    /**
     * The narrative is this prefix plus the lowercased deal flag.
     */
    private static final String NARRATIVE_PREFIX = "SUBJECT_AMOUNT_ACCESS_EOD_";

    @Resource
    private GlStor glStor;
    @Resource
    private EntryService entryService;
    @Resource
    private GlSubjectAmountErrorDao glSubjectAmountErrorDao;

    @Override
    public void consolidatedAccounts(Map<String, List<GlSubjectAmountSource>> mapData, Map<String, Object> params) {
        GlSystem glSystem = glStor.getGlSystem();
        Map<String, GlFmBranch> branches = glStor.getAllFmBranchMap();
        Map<String, GlSubject> subjects = glStor.getAcSubjectMap();
        List<BsGlPost> posts = new ArrayList<>();
        List<GlSubjectAmountError> errors = new ArrayList<>();
        for (Map.Entry<String, List<GlSubjectAmountSource>> fund : mapData.entrySet()) {
            for (GlSubjectAmountSource row : fund.getValue()) {
                String error = check(row, branches, subjects);
                if (error != null) {
                    GlSubjectAmountError amountError = new GlSubjectAmountError();
                    // indexId is left out of the copy so the error row does not take the source
                    // row's index.
                    BeanUtils.copyProperties(row, amountError, "indexId");
                    amountError.setErrorDesc(error);
                    errors.add(amountError);
                    continue;
                }
                BsGlPost post = new BsGlPost();
                // The deal flag is joined to the row index, e.g. flag X and index 7 give X7, so
                // the posting can be traced to its source row.
                post.setReference(row.getFileDealFlag() + row.getIndexId());
                post.setSystemId(fund.getKey());
                post.setSendSystem(fund.getKey());
                post.setBranch(row.getBranch());
                post.setCcy(row.getCcy());
                post.setGlCode(row.getGlCode());
                post.setCrDrInd(row.getCrDrInd());
                post.setAmount(row.getAmount());
                // A blank company on the row falls back to the ledger system's company.
                post.setCompany(BusiUtil.isNull(row.getCompany()) ? glSystem.getCompany() : row.getCompany());
                post.setPostDate(glSystem.getRunDate());
                post.setAccountingDate(glSystem.getRunDate());
                post.setPeriodNo(glSystem.getPeriodNo());
                // Lowercased with Locale.ROOT so the result does not depend on the server locale;
                // a null deal flag throws here.
                post.setNarrative(NARRATIVE_PREFIX + row.getFileDealFlag().toLowerCase(Locale.ROOT));
                post.setStatus("O");
                post.setDataFlag("EOD");
                post.setDataType("POST");
                post.setBalanceDealFlag("N");
                posts.add(post);
            }
        }
        // saveEntry is skipped when no row passed, while the error batch is always sent, even when
        // empty.
        if (BusiUtil.isNotNull(posts)) {
            entryService.saveEntry(posts, glSystem.getRunDate());
        }
        glSubjectAmountErrorDao.insertAddBatch(errors);
    }

    /**
     * 行不合规的原因，合规时为null
     */
    private static String check(GlSubjectAmountSource row, Map<String, GlFmBranch> branches, Map<String, GlSubject> subjects) {
        if (BusiUtil.isNull(row.getAmount()) || BusiUtil.isNull(row.getCcy())) {
            // The exception is built only for its message and never thrown. When both fields are
            // missing, the message names ccy.
            return Exceptions.createException("ENTRY0001", BusiUtil.isNull(row.getCcy()) ? "ccy" : "amount").getMessage();
        }
        // Only an exact uppercase D or C passes; null fails.
        if (!"D".equals(row.getCrDrInd()) && !"C".equals(row.getCrDrInd())) {
            return Exceptions.createException("ENTRY0002", row.getCrDrInd()).getMessage();
        }
        // Branch and GL code must be keys in glStor's maps. The checks run in this order, and the
        // first failure is the one reported.
        if (!branches.containsKey(row.getBranch())) {
            return Exceptions.createException("ENTRY0003", row.getBranch()).getMessage();
        }
        if (!subjects.containsKey(row.getGlCode())) {
            return Exceptions.createException("ENTRY0004", row.getGlCode()).getMessage();
        }
        return null;
    }
}
