/*
 * Cross-checks source postings against the posting attachments sent with end-of-day files,
 * matching both ways on reference, sequence number, GL code and debit-credit sign.
 * checkBsGlPostAndGlPostAttach starts from the attachments and records those with no posting or
 * with a differing currency, branch or amount. checkGlPostAttachAndBsGlPost starts from the
 * postings, records those with no attachment or with a difference, and skips keys already in the
 * error list it is given. Passing it the errors from the first pass keeps a mismatched pair from
 * being recorded twice.
 */
package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlErrorPostInfo;
import com.dalnovex.accounting.dbmodel.GlPostAttach;
import com.dalnovex.accounting.engine.dao.GlErrorPostInfoDao;
import com.dalnovex.accounting.util.BusiUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 流水差错检查：来源系统的分录(bs_gl_post_hist)与其日终送来的分录附加信息(gl_post_attach)逐条核对，
 * 一条分录以参考号、流水号、科目、借贷方向识别；不符的记入分录差错信息(gl_error_post_info)
 */
@Service
public class FileAccessPostCheckImpl {

    private static final Logger log = LoggerFactory.getLogger(FileAccessPostCheckImpl.class);

    /**
     * Stored as errorDesc, one text for each kind of error.
     */
    static final String NO_POST = "分录不存在";
    static final String NO_ATTACH = "分录附加信息不存在";
    static final String NOT_EQUAL = "分录与附加信息的币种、机构或金额不符";

    @Resource
    private GlErrorPostInfoDao glErrorPostInfoDao;

    /**
     * 以附加信息为准核对分录：附加信息无对应分录，或币种、机构、金额不符的，按附加信息登记差错
     *
     * @param bsGlPosts      同一参考号区间的分录
     * @param glPostAttaches 附加信息
     */
    public void checkBsGlPostAndGlPostAttach(List<BsGlPost> bsGlPosts, List<GlPostAttach> glPostAttaches) {
        Map<String, BsGlPost> postMap = new HashMap<>();
        for (BsGlPost bsGlPost : bsGlPosts) {
            // Duplicate keys keep the last posting.
            postMap.put(key(bsGlPost.getReference(), bsGlPost.getGlSeqNo(), bsGlPost.getGlCode(), bsGlPost.getCrDrInd()), bsGlPost);
        }
        for (GlPostAttach attach : glPostAttaches) {
            BsGlPost bsGlPost = postMap.get(key(attach.getReference(), attach.getGlSeqNo(), attach.getGlCode(), attach.getCrDrInd()));
            // A missing posting takes precedence over any field comparison.
            String errorDesc = bsGlPost == null ? NO_POST : differ(bsGlPost, attach) ? NOT_EQUAL : null;
            if (errorDesc != null) {
                // The error row takes its fields from the attachment, with the attachment's post
                // date as the transaction date.
                insertError(attach.getSystemId(), attach.getPostDate(), attach.getReference(), attach.getGlSeqNo(), attach.getBranch(),
                        attach.getCcy(), attach.getGlCode(), attach.getCrDrInd(), attach.getAmount(), errorDesc);
            }
        }
    }

    /**
     * 以分录为准核对附加信息：分录无附加信息，或不符的，按分录登记差错；已登记过的差错(同一分录)不再登记
     *
     * @param bsGlPosts        分录
     * @param glErrorPostInfos 同一参考号区间已登记的差错
     * @param glPostAttaches   同一参考号区间的附加信息
     */
    public void checkGlPostAttachAndBsGlPost(List<BsGlPost> bsGlPosts, List<GlErrorPostInfo> glErrorPostInfos,
                                             List<GlPostAttach> glPostAttaches) {
        Set<String> recorded = new HashSet<>();
        for (GlErrorPostInfo error : glErrorPostInfos) {
            // Keys of errors already recorded, whichever pass wrote them.
            recorded.add(key(error.getReference(), error.getGlSeqNo(), error.getGlCode(), error.getCrDrInd()));
        }
        Map<String, GlPostAttach> attachMap = new HashMap<>();
        for (GlPostAttach attach : glPostAttaches) {
            attachMap.put(key(attach.getReference(), attach.getGlSeqNo(), attach.getGlCode(), attach.getCrDrInd()), attach);
        }
        for (BsGlPost bsGlPost : bsGlPosts) {
            String key = key(bsGlPost.getReference(), bsGlPost.getGlSeqNo(), bsGlPost.getGlCode(), bsGlPost.getCrDrInd());
            if (recorded.contains(key)) {
                continue;
            }
            GlPostAttach attach = attachMap.get(key);
            String errorDesc = attach == null ? NO_ATTACH : differ(bsGlPost, attach) ? NOT_EQUAL : null;
            if (errorDesc != null) {
                insertError(bsGlPost.getSystemId(), bsGlPost.getPostDate(), bsGlPost.getReference(), bsGlPost.getGlSeqNo(),
                        bsGlPost.getBranch(), bsGlPost.getCcy(), bsGlPost.getGlCode(), bsGlPost.getCrDrInd(), bsGlPost.getAmount(), errorDesc);
                // Adding the key makes a later posting with the same key skip, so duplicates are
                // recorded once.
                recorded.add(key);
            }
        }
    }

    private static String key(String reference, String glSeqNo, String glCode, String crDrInd) {
        // Example: reference R1, sequence 0001, code 1001 and sign D give R1|0001|1001|D. A null
        // part becomes the text null.
        return reference + "|" + glSeqNo + "|" + glCode + "|" + crDrInd;
    }

    private static boolean differ(BsGlPost bsGlPost, GlPostAttach attach) {
        // Null amounts count as zero; compareTo ignores scale, so 5.0 and 5.00 agree.
        BigDecimal postAmount = BusiUtil.nvl(bsGlPost.getAmount(), BigDecimal.ZERO);
        BigDecimal attachAmount = BusiUtil.nvl(attach.getAmount(), BigDecimal.ZERO);
        return !BusiUtil.isEquals(bsGlPost.getCcy(), attach.getCcy()) || !BusiUtil.isEquals(bsGlPost.getBranch(), attach.getBranch())
                || postAmount.compareTo(attachAmount) != 0;
    }

    private void insertError(String systemId, Date tranDate, String reference, String glSeqNo, String branch, String ccy,
                             String glCode, String crDrInd, BigDecimal amount, String errorDesc) {
        GlErrorPostInfo error = new GlErrorPostInfo();
        error.setSystemId(systemId);
        error.setTranDate(tranDate);
        error.setReference(reference);
        error.setGlSeqNo(glSeqNo);
        error.setBranch(branch);
        error.setCcy(ccy);
        error.setGlCode(glCode);
        error.setCrDrInd(crDrInd);
        error.setAmount(amount);
        error.setErrorDesc(errorDesc);
        // One insert per error, with no batching.
        glErrorPostInfoDao.insert(error);
        log.info("分录差错:系统[{}]参考号[{}]流水号[{}]{}", systemId, reference, glSeqNo, errorDesc);
    }
}
