/*
 * Checks the entries of a posting date, for one source system or with a null system id.
 * checkStandardEntry merges current and history entries and clears earlier SECHECK details for the
 * same date and system. It totals debits minus credits per reference and currency. It then writes
 * one detail for each entry whose reference and currency do not net to zero, or whose GL code is
 * missing from the subject map.
 */
package com.dalnovex.accounting.standardentry.service;

import com.dalnovex.accounting.convert.BsGlPostToBsGlPostHistConvert;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostHist;
import com.dalnovex.accounting.dbmodel.GlCheckPostDetail;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlCheckPostDetailDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.standardentry.api.StandardEntryService;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 标准分录信息核对：取当日入账分录(bs_gl_post)及其历史，登记借贷不平参考号的分录与科目不存在的分录
 */
@Service
public class StandardEntryServiceImpl implements StandardEntryService {

    private static final Logger log = LoggerFactory.getLogger(StandardEntryServiceImpl.class);

    private static final String SECHECK = "SECHECK";
    private static final String CR_DR_IND_D = "D";

    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private BsGlPostHistDao bsGlPostHistDao;
    @Resource
    private GlCheckPostDetailDao glCheckPostDetailDao;
    @Resource
    private GlStor glStor;

    @Override
    public void checkStandardEntry(Date postDate, String systemId) {
        // The posting date scopes both queries and the delete, so it is required; the system id is
        // passed through as given.
        if (postDate == null) {
            throw Exceptions.createException("SERVICE0007", "postDate");
        }
        BsGlPost postParam = new BsGlPost();
        postParam.setPostDate(postDate);
        postParam.setSystemId(systemId);
        BsGlPostHist histParam = new BsGlPostHist();
        histParam.setPostDate(postDate);
        histParam.setSystemId(systemId);
        List<BsGlPost> posts = new ArrayList<>(bsGlPostDao.selectList(postParam));
        // History rows are converted to BsGlPost and checked in one list with current rows, so a
        // reference split across the two tables is balanced as a whole.
        posts.addAll(BsGlPostToBsGlPostHistConvert.INSTANCE.from(bsGlPostHistDao.selectList(histParam)));

        GlCheckPostDetail old = new GlCheckPostDetail();
        old.setCheckNo(SECHECK);
        old.setTranDate(postDate);
        old.setSystemId(systemId);
        // Deleting before inserting lets a rerun replace the earlier result instead of adding
        // duplicates.
        glCheckPostDetailDao.delete(old);

        // 参考号+币种的借贷差额(借正贷负)
        Map<String, BigDecimal> diffMap = new HashMap<>();
        for (BsGlPost post : posts) {
            // A null amount counts as zero in the balance.
            BigDecimal amount = BusiUtil.nvl(post.getAmount(), BigDecimal.ZERO);
            diffMap.merge(post.getReference() + "|" + post.getCcy(),
                    BusiUtil.isEquals(post.getCrDrInd(), CR_DR_IND_D) ? amount : amount.negate(), BigDecimal::add);
        }
        Map<String, GlSubject> subjectMap = glStor.getAcSubjectMap();
        int count = 0;
        for (BsGlPost post : posts) {
            // Each key was added in the loop above, so the lookup never returns null. Example:
            // reference R1 in CNY with D 100 and C 90 nets 10, so both entries are written.
            boolean unbalanced = diffMap.get(post.getReference() + "|" + post.getCcy()).compareTo(BigDecimal.ZERO) != 0;
            // An entry on an unknown GL code is written even if its reference balances. An entry
            // that fails both checks is still written only once.
            if (unbalanced || !subjectMap.containsKey(post.getGlCode())) {
                insertDetail(post, postDate);
                count++;
            }
        }
        log.info("系统[{}]{}的分录{}条，不符标准分录{}条", systemId, postDate, posts.size(), count);
    }

    private void insertDetail(BsGlPost post, Date postDate) {
        GlCheckPostDetail detail = new GlCheckPostDetail();
        // Each detail gets its own number from the check account sequence.
        detail.setSeqNo(String.valueOf(GlSequences.getCheckAcctSeq()));
        detail.setCheckNo(SECHECK);
        detail.setBranch(post.getBranch());
        detail.setCcy(post.getCcy());
        detail.setGlCode(post.getGlCode());
        detail.setSystemId(post.getSystemId());
        detail.setSourceType(post.getSourceType());
        detail.setReference(post.getReference());
        detail.setTranDate(postDate);
        boolean debit = BusiUtil.isEquals(post.getCrDrInd(), CR_DR_IND_D);
        // Only D counts as a debit. Any other indicator puts the amount on the credit side, with
        // zero on the other side.
        detail.setDrAmount(debit ? post.getAmount() : BigDecimal.ZERO);
        detail.setCrAmount(debit ? BigDecimal.ZERO : post.getAmount());
        glCheckPostDetailDao.insert(detail);
    }
}
