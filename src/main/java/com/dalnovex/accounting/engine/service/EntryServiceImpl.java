/*
 * Validates and stores accounting entries. Source entries get an index id and are batch inserted.
 * convertEntry checks a source entry and copies it into a posting entry. The CRK and CST overloads
 * first build a source entry from their row, run that check, then set a fresh index id and the
 * fields the copy does not carry. saveEntry fills missing post dates before inserting through the
 * index helper, and error entries get ids from their own sequence.
 */
package com.dalnovex.accounting.engine.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.BsEodPostSource;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.BsGlPostSource;
import com.dalnovex.accounting.dbmodel.BsGlPostVat;
import com.dalnovex.accounting.dbmodel.GlErrorPostHist;
import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.api.EntryService;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostSourceDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorPostHistDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectDao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileSystemEnum;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 会计分录登记
 */
@Service
public class EntryServiceImpl implements EntryService {

    @Resource
    private BsGlPostSourceDao bsGlPostSourceDao;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private GlErrorPostHistDao glErrorPostHistDao;
    @Resource
    private GlSubjectDao glSubjectDao;
    @Resource
    private GlIndexCommon glIndexCommon;

    @Override
    public void saveSourceEntry(List<BsGlPostSource> bsGlPostSources) {
        for (BsGlPostSource bsGlPostSource : bsGlPostSources) {
            // Source entries draw from the same index sequence that the CRK and CST overloads use
            // for posting entries.
            bsGlPostSource.setIndexId(GlSequences.getBsGlPostIndex());
        }
        bsGlPostSourceDao.insertAddBatch(bsGlPostSources);
    }

    /**
     * 必输项齐全、借贷方向为D或C、机构存在且科目存在时，复制为入账分录(序号另行分配)
     */
    @Override
    public BsGlPost convertEntry(BsGlPostSource source, Map<String, GlFmBranch> fmBranchMap) {
        // All missing fields are collected before throwing, so one error names every gap. For
        // example, a missing branch and amount give " : branch : amount".
        StringBuilder missing = new StringBuilder();
        appendIfNull(missing, source.getReference(), "reference");
        appendIfNull(missing, source.getBranch(), "branch");
        appendIfNull(missing, source.getCcy(), "ccy");
        appendIfNull(missing, source.getGlCode(), "glCode");
        appendIfNull(missing, source.getAmount(), "amount");
        appendIfNull(missing, source.getPostDate(), "postDate");
        if (missing.length() > 0) {
            throw Exceptions.createException("ENTRY0001", missing);
        }
        // The check is exact string equality, so lowercase d or c and null fail with ENTRY0002.
        if (!"D".equals(source.getCrDrInd()) && !"C".equals(source.getCrDrInd())) {
            throw Exceptions.createException("ENTRY0002", source.getCrDrInd());
        }
        // The branch is checked against the caller's map, while the subject is checked in the
        // database just below.
        if (!fmBranchMap.containsKey(source.getBranch())) {
            throw Exceptions.createException("ENTRY0003", source.getBranch());
        }
        GlSubject glSubject = new GlSubject();
        glSubject.setSubjectCode(source.getGlCode());
        if (glSubjectDao.selectByPrimaryKey(glSubject) == null) {
            throw Exceptions.createException("ENTRY0004", source.getGlCode());
        }
        BsGlPost bsGlPost = new BsGlPost();
        // indexId is excluded, so the posting entry starts without an index id, and the overloads
        // below set a new one.
        BeanUtils.copyProperties(source, bsGlPost, "indexId");
        return bsGlPost;
    }

    /**
     * 卡系统(CRK)日终会计分录：业务编号、交易编号为渠道流水号，产品为卡产品，法人为系统法人，按原始分录校验转换并分配分录序号
     */
    @Override
    public BsGlPost convertEntry(BsEodPostSource row, Map<String, GlFmBranch> fmBranchMap, GlSystem glSystem) {
        BsGlPostSource source = new BsGlPostSource();
        // Same-named properties are copied first, and the setters that follow override them.
        BeanUtils.copyProperties(row, source);
        source.setReference(row.getChannelSeqNo());
        // The system id is always the CRK code, whatever the row holds.
        source.setSystemId(FileSystemEnum.CRK.getCode());
        source.setCompany(glSystem.getCompany());
        source.setValueDate(row.getPostDate());
        source.setBusiProd(row.getCardProdNo());
        source.setMarketingProd(row.getCardProdNo());
        source.setProdType(row.getCardProdType());
        // Validation runs on the built source entry, so a row without a channel sequence number
        // fails as a missing reference.
        BsGlPost bsGlPost = convertEntry(source, fmBranchMap);
        bsGlPost.setIndexId(GlSequences.getBsGlPostIndex());
        // The trade number also takes the channel sequence number.
        bsGlPost.setTradeNo(row.getChannelSeqNo());
        return bsGlPost;
    }

    /**
     * CST日终会计分录：业务编号为渠道流水号，币种为人民币，未给法人的取系统法人，冲正标志1为冲正，按原始分录校验转换并分配分录序号
     */
    @Override
    public BsGlPost convertEntry(BsGlPostVat row, Map<String, GlFmBranch> fmBranchMap, GlSystem glSystem) {
        BsGlPostSource source = new BsGlPostSource();
        BeanUtils.copyProperties(row, source);
        source.setReference(row.getChannelSeqNo());
        source.setSystemId(FileSystemEnum.CST.getCode());
        source.setCcy("CNY");
        // The row's company is kept unless BusiUtil.isNull holds for it, in which case the
        // system's company is used.
        source.setCompany(BusiUtil.isNull(row.getCompany()) ? glSystem.getCompany() : row.getCompany());
        source.setValueDate(row.getPostDate());
        BsGlPost bsGlPost = convertEntry(source, fmBranchMap);
        bsGlPost.setIndexId(GlSequences.getBsGlPostIndex());
        bsGlPost.setTradeNo(row.getTradeNo());
        bsGlPost.setBaseAcctNo(row.getBaseAcctNo());
        bsGlPost.setAcctInternalKey(row.getAcctInternalKey());
        bsGlPost.setReversalSeqNo(row.getReversalSeqNo());
        // Any reversal flag other than 1, null included, gives N.
        bsGlPost.setReversal("1".equals(row.getReversalFlag()) ? "Y" : "N");
        return bsGlPost;
    }

    /**
     * 保存入账分录，无入账日期的记入会计日期
     */
    @Override
    public void saveEntry(List<BsGlPost> bsGlPosts, Date runDate) {
        for (BsGlPost bsGlPost : bsGlPosts) {
            // Only null post dates are filled, and entries that carry a date keep it.
            if (bsGlPost.getPostDate() == null) {
                bsGlPost.setPostDate(runDate);
            }
        }
        // What gets inserted is the list returned by addBatchGlPostIndex, which takes care of
        // index assignment.
        bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(bsGlPosts));
    }

    @Override
    public void saveErrorEntry(List<GlErrorPostHist> glErrorPostHists) {
        for (GlErrorPostHist glErrorPostHist : glErrorPostHists) {
            // Each error entry gets its glIndexId from the error post history sequence before the
            // batch insert.
            glErrorPostHist.setGlIndexId(GlSequences.getGlErrorPostHistSeq());
        }
        glErrorPostHistDao.insertAddBatch(glErrorPostHists);
    }

    /**
     * Appends " : " and the field name for each value that BusiUtil.isNull reports.
     */
    private static void appendIfNull(StringBuilder missing, Object value, String name) {
        if (BusiUtil.isNull(value)) {
            missing.append(" : ").append(name);
        }
    }
}
