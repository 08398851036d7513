/*
 * Turns one transaction batch into general-ledger postings. getAccountParam finds the posting rule
 * for a system, source type and transaction type, and throws when there is none. mainData takes
 * such a rule with the batch header and details, builds one posting per detail and inserts them
 * all in a single batch call. Each posting combines header, rule, detail and the current system
 * record, which is read once per call and supplies the accounting date, the period and the index
 * assignment.
 */
package com.dalnovex.accounting.manager;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlAccountParam;
import com.dalnovex.accounting.dbmodel.GlBatchDetail;
import com.dalnovex.accounting.dbmodel.GlBatchHeader;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlAccountParamDao;
import com.dalnovex.accounting.util.Exceptions;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 记账：按账务规则把交易头及明细记为当日会计分录
 */
@Component
public class GlAccountManager {

    @Resource
    private GlAccountParamDao glAccountParamDao;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private GlStor glStor;

    /**
     * 来源系统、来源类型下交易类型的账务规则，未配置不允许记账
     */
    public GlAccountParam getAccountParam(String systemId, String sourceType, String tranType) {
        GlAccountParam key = new GlAccountParam();
        key.setSystemId(systemId);
        key.setSourceType(sourceType);
        key.setTranType(tranType);
        // The key sets only these three fields, and a null result means that no rule is configured
        // for the combination.
        GlAccountParam accountParam = glAccountParamDao.selectByPrimaryKey(key);
        if (accountParam == null) {
            // Throwing here stops the posting for a combination with no rule, and the three key
            // values go into the message arguments.
            throw Exceptions.createException("ACCOUNT0001", systemId, sourceType, tranType);
        }
        return accountParam;
    }

    /**
     * 每条明细记一笔会计分录：参考号、冲正标志取交易头，账户要素、借贷方向、金额及日期取明细
     */
    public void mainData(GlAccountParam accountParam, GlBatchHeader header, List<GlBatchDetail> details) {
        // The system record is read once before the loop, so every posting in the batch gets the
        // same accounting date and period, even though getGlSystem reads the database on each
        // call.
        GlSystem glSystem = glStor.getGlSystem();
        List<BsGlPost> bsGlPosts = new ArrayList<>();
        for (GlBatchDetail detail : details) {
            BsGlPost bsGlPost = new BsGlPost();
            bsGlPost.setReference(header.getReference());
            bsGlPost.setSystemId(header.getSystemId());
            bsGlPost.setSourceType(accountParam.getSourceType());
            bsGlPost.setTranType(accountParam.getTranType());
            bsGlPost.setReversal(header.getReversal());
            bsGlPost.setCompany(detail.getCompany());
            bsGlPost.setBranch(detail.getBranch());
            // The source branch is also taken from the detail's branch, so the two fields start
            // out equal.
            bsGlPost.setSourceBranch(detail.getBranch());
            bsGlPost.setCcy(detail.getCcy());
            bsGlPost.setGlCode(detail.getGlCode());
            bsGlPost.setClientNo(detail.getClientNo());
            bsGlPost.setSeqNo(detail.getAcctSeqNo());
            bsGlPost.setProfitCenter(detail.getProfitCenter());
            bsGlPost.setCrDrInd(detail.getCrDrInd());
            bsGlPost.setAmount(detail.getTranAmt());
            bsGlPost.setNarrative(detail.getNarrative());
            bsGlPost.setPostDate(detail.getPostDate());
            bsGlPost.setValueDate(detail.getValueDate());
            bsGlPost.setAccountingDate(glSystem.getRunDate());
            bsGlPost.setPeriodNo(glSystem.getPeriodNo());
            // Every new posting starts with status O and balance deal flag N.
            bsGlPost.setStatus("O");
            bsGlPost.setBalanceDealFlag("N");
            bsGlPosts.add(bsGlPost);
        }
        // Indexes are assigned from the same system record before the insert, and an empty details
        // list is still passed on as an empty list.
        bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(bsGlPosts, glSystem));
    }
}
