/*
 * Assigns sequence numbers to rows that have none, leaving existing numbers alone. The list-based
 * methods reserve one number per element up front and match them by position, so numbers reserved
 * for rows that already have one go unused. The per-row methods fetch a number only for rows that
 * lack one. Post and transaction numbers are tied to a date: addGlPostIndex uses each post's own
 * postDate, while the other dated methods use the given run date.
 */
package com.dalnovex.accounting.common;

import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorLog;
import com.dalnovex.accounting.dbmodel.GlErrorPostHist;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;
import com.dalnovex.accounting.dbmodel.GlLedgerAcctBal;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulBuPost;
import com.dalnovex.accounting.sequences.GlSequences;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 记录序号分配：已有序号的记录保留原序号
 */
@Component
public class GlIndexCommon {

    public void addGlErrorTranHistIndex(List<GlErrorTranHist> glErrorTranHists) {
        // Row i receives seqs.get(i); the list is reserved by size before any row is checked.
        List<Long> seqs = GlSequences.getGlErrorTranHistSeqs(glErrorTranHists.size());
        for (int i = 0; i < glErrorTranHists.size(); i++) {
            if (glErrorTranHists.get(i).getGlIndexId() == null) {
                glErrorTranHists.get(i).setGlIndexId(seqs.get(i));
            }
        }
    }

    /**
     * 为无序号的总账分录按会计日期分配序号
     *
     * @return 传入的分录列表
     */
    public List<GlPost> addGlPostIndex(List<GlPost> glPosts) {
        for (GlPost glPost : glPosts) {
            if (glPost.getIndexId() == null) {
                // One sequence call per unnumbered post, keyed by that post's postDate, so posts
                // with different dates take numbers from their own dates.
                glPost.setIndexId(GlSequences.getGlPostSeqList(1, glPost.getPostDate()).get(0));
            }
        }
        return glPosts;
    }

    /**
     * 为无序号的会计分录分配序号
     *
     * @return 传入的分录列表
     */
    public List<BsGlPost> addBatchGlPostIndex(List<BsGlPost> bsGlPosts) {
        for (BsGlPost bsGlPost : bsGlPosts) {
            if (bsGlPost.getIndexId() == null) {
                // Uses a plain sequence with no date part, unlike the overload that follows.
                bsGlPost.setIndexId(GlSequences.getBsGlPostIndex());
            }
        }
        return bsGlPosts;
    }

    /**
     * 为无序号的会计分录按会计日期分配序号(日期后接当日流水)
     *
     * @return 传入的分录列表
     */
    public List<BsGlPost> addBatchGlPostIndex(List<BsGlPost> bsGlPosts, GlSystem glSystem) {
        // Every element is numbered against the run date, whatever the post's own date.
        List<Long> seqs = GlSequences.getGlPostSeqList(bsGlPosts.size(), glSystem.getRunDate());
        for (int i = 0; i < bsGlPosts.size(); i++) {
            if (bsGlPosts.get(i).getIndexId() == null) {
                bsGlPosts.get(i).setIndexId(seqs.get(i));
            }
        }
        return bsGlPosts;
    }

    /**
     * 为无序号的跨业务单元分录按会计日期分配序号
     *
     * @return 传入的分录列表
     */
    public List<MulBuPost> addBatchMulBuPostIndex(List<MulBuPost> mulBuPosts, GlSystem glSystem) {
        // Same positional scheme as addBatchGlPostIndex, using the multi-business-unit sequence.
        List<Long> seqs = GlSequences.getMulBuPostSeqList(mulBuPosts.size(), glSystem.getRunDate());
        for (int i = 0; i < mulBuPosts.size(); i++) {
            if (mulBuPosts.get(i).getIndexId() == null) {
                mulBuPosts.get(i).setIndexId(seqs.get(i));
            }
        }
        return mulBuPosts;
    }

    /**
     * Fetches one number per unnumbered log row.
     */
    public void addGlErrorLogIndex(List<GlErrorLog> glErrorLogs) {
        for (GlErrorLog glErrorLog : glErrorLogs) {
            if (glErrorLog.getGlIndexId() == null) {
                glErrorLog.setGlIndexId(GlSequences.getGlErrorLogSeq());
            }
        }
    }

    /**
     * 为无序号的分户账余额分配序号
     */
    public void addGlLedgerAcctBalIndex(List<GlLedgerAcctBal> glLedgerAcctBals) {
        // Numbers are reserved by list size; row i takes seqs.get(i).
        List<Long> seqs = GlSequences.getGlLedgerAcctBalSeqs(glLedgerAcctBals.size());
        for (int i = 0; i < glLedgerAcctBals.size(); i++) {
            if (glLedgerAcctBals.get(i).getGlIndexId() == null) {
                glLedgerAcctBals.get(i).setGlIndexId(seqs.get(i));
            }
        }
    }

    /**
     * 为无序号的错误分录分配序号
     */
    public void addGlErrorPostHistIndex(List<GlErrorPostHist> glErrorPostHists) {
        // Fetches one number per unnumbered row.
        for (GlErrorPostHist glErrorPostHist : glErrorPostHists) {
            if (glErrorPostHist.getGlIndexId() == null) {
                glErrorPostHist.setGlIndexId(GlSequences.getGlErrorPostHistSeq());
            }
        }
    }
    /**
     * 为无序号的交易流水按会计日期分配序号
     */
    public void setBsGlTranHistIndex(List<BsGlTranHist> bsGlTranHists, Date runDate) {
        // Numbers come from the run date; row i takes seqs.get(i).
        List<Long> seqs = GlSequences.getBsGlTranHistIndexs(bsGlTranHists.size(), runDate);
        for (int i = 0; i < bsGlTranHists.size(); i++) {
            if (bsGlTranHists.get(i).getIndexId() == null) {
                bsGlTranHists.get(i).setIndexId(seqs.get(i));
            }
        }
    }
}
