/*
 * Moves the given accounts' balances into the exposure GL code of a flat parameter's currency. For
 * each account in that currency with a non-zero balance, it builds two postings that zero the
 * account and carry the amount to the exposure code, plus one flat transaction of type INNER. All
 * postings get index values and are batch-inserted, then the transactions, in one transaction so
 * both tables change together or not at all.
 */
package com.dalnovex.accounting.foreign.exchange.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlFlatPlateParam;
import com.dalnovex.accounting.dbmodel.GlFlatPlateTran;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.foreign.exchange.api.InternalFlatPlateComfirmService;
import com.dalnovex.accounting.foreign.exchange.dao.GlFlatPlateTranDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 内部平盘确认：平盘参数币种在内部平盘科目(flat_base_gl_code)上的账户余额，转入该币种的外汇敞口科目(gl_code)，
 * 每个账户登记一笔平盘交易(平盘类型INNER)并记一借一贷
 */
@Service
public class InternalFlatPlateComfirmServiceImpl implements InternalFlatPlateComfirmService {

    /**
     * This flat type code is not one of the FlatTypeEnum codes.
     */
    private static final String FLAT_TYPE = "INNER";

    @Resource
    private GlStor glStor;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlFlatPlateTranDao glFlatPlateTranDao;
    @Resource
    private GlIndexCommon glIndexCommon;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void flatPlateComfirm(GlFlatPlateParam glFlatPlateParam, List<GlAcct> glAcctList) {
        GlSystem glSystem = glStor.getGlSystem();
        // All postings and transactions of one run date share this reference.
        String reference = "FLATPLATE" + FLAT_TYPE + BusiUtil.convertDate2Str(glSystem.getRunDate());
        List<GlPost> glPosts = new ArrayList<>();
        List<GlFlatPlateTran> flatPlateTrans = new ArrayList<>();
        for (GlAcct glAcct : glAcctList) {
            BigDecimal balance = BusiUtil.nvl(glAcct.getActualBal(), BigDecimal.ZERO);
            // Accounts in another currency, and those with a zero or null balance, are skipped and
            // leave no record.
            if (BusiUtil.isNotEquals(glAcct.getCcy(), glFlatPlateParam.getCcy()) || balance.signum() == 0) {
                continue;
            }
            // 余额借正贷负：内部平盘科目记余额反方向结平，敞口科目记余额方向
            String balanceSide = balance.signum() > 0 ? "D" : "C";
            String otherSide = balance.signum() > 0 ? "C" : "D";
            // For example, balance 100 gives C 100 on the account's own GL code and D 100 on the
            // exposure GL code, while balance -40 gives D 40 and C 40.
            glPosts.add(post(glAcct, glAcct.getGlCode(), otherSide, balance.abs(), reference, glSystem));
            glPosts.add(post(glAcct, glFlatPlateParam.getGlCode(), balanceSide, balance.abs(), reference, glSystem));
            // The transaction records the exposure side, so its direction and amount match the
            // second posting.
            GlFlatPlateTran tran = new GlFlatPlateTran();
            tran.setSeqNo(GlSequences.getGlFlatPlateTranSeqs(1).get(0));
            tran.setReference(reference);
            tran.setBranch(glAcct.getBranch());
            tran.setCcy(glAcct.getCcy());
            tran.setGlCode(glFlatPlateParam.getGlCode());
            tran.setCrDrInd(balanceSide);
            tran.setAmount(balance.abs());
            // Dates come from the system run date, not from the accounts.
            tran.setTranDate(glSystem.getRunDate());
            tran.setFlatType(FLAT_TYPE);
            flatPlateTrans.add(tran);
        }
        // Postings and transactions are added together, so when no account qualifies nothing is
        // written.
        if (BusiUtil.isNotNull(glPosts)) {
            glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPosts));
            glFlatPlateTranDao.insertAddBatch(flatPlateTrans);
        }
    }

    /**
     * Builds one posting on the given GL code and side, for the account's branch, currency, client
     * and company, dated by the system run date and period.
     */
    private GlPost post(GlAcct glAcct, String glCode, String crDrInd, BigDecimal amount, String reference, GlSystem glSystem) {
        GlPost glPost = new GlPost();
        glPost.setReference(reference);
        glPost.setBranch(glAcct.getBranch());
        glPost.setCcy(glAcct.getCcy());
        glPost.setGlCode(glCode);
        glPost.setCrDrInd(crDrInd);
        glPost.setAmount(amount);
        glPost.setClientNo(glAcct.getClientNo());
        glPost.setProfitCenter(glAcct.getProfitCenter());
        glPost.setSeqNo(glAcct.getSeqNo());
        glPost.setGroupClient(glAcct.getGroupClient());
        glPost.setSystemId(glAcct.getSystemId());
        glPost.setCompany(glAcct.getCompany());
        glPost.setPostDate(glSystem.getRunDate());
        glPost.setValueDate(glSystem.getRunDate());
        glPost.setPeriodNo(glSystem.getPeriodNo());
        glPost.setStatus("O");
        glPost.setReversal("N");
        glPost.setSourceModule("GL");
        glPost.setSourceType("EOD");
        glPost.setNarrative("内部平盘确认");
        return glPost;
    }
}
