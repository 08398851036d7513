/*
 * Posts the reserve adjustments for the run date. execute reads each pending (status N) reserve
 * calculation of that date and subtracts the summed actual balances of the reserve GL accounts for
 * the same branch and currency from the required amount. A non-zero difference becomes a balanced
 * pair of entries between the reserve GL and the settlement GL of the reserve type. Each
 * calculation is then marked P. All entries are indexed and batch-inserted once at the end, in one
 * transaction that rolls back on any exception.
 */
package com.dalnovex.accounting.service;

import com.dalnovex.accounting.api.IResverAccounting;
import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlPost;
import com.dalnovex.accounting.dbmodel.GlReserveCalc;
import com.dalnovex.accounting.dbmodel.GlReserveDefine;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlReserveCalcDao;
import com.dalnovex.accounting.engine.dao.impl.GlReserveDefineDao;
import com.dalnovex.accounting.fm.api.BranchService;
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
 * 准备金账务处理：会计日期待入账(状态N)的准备金计算结果，应缴准备金减准备金科目现有余额为调整额，
 * 调增借准备金科目、贷清算科目，调减反之；结果置为已入账(P)
 */
@Service
public class ResverAccountingImpl implements IResverAccounting {

    @Resource
    private GlStor glStor;
    @Resource
    private GlReserveDefineDao glReserveDefineDao;
    @Resource
    private GlReserveCalcDao glReserveCalcDao;
    @Resource
    private GlAcctDao glAcctDao;
    @Resource
    private GlPostDao glPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;
    @Resource
    private BranchService branchService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void execute() {
        GlSystem glSystem = glStor.getGlSystem();
        GlReserveCalc query = new GlReserveCalc();
        query.setTranDate(glSystem.getRunDate());
        query.setStatus("N");
        List<GlPost> glPosts = new ArrayList<>();
        for (GlReserveCalc calc : glReserveCalcDao.selectList(query)) {
            GlReserveDefine key = new GlReserveDefine();
            key.setReserveType(calc.getReserveType());
            // The reserve definition supplies both GL codes used below: the reserve GL for the
            // balance query and the debit or credit leg, and the settlement GL for the other leg.
            GlReserveDefine define = glReserveDefineDao.selectByPrimaryKey(key);
            GlAcct acctQuery = new GlAcct();
            acctQuery.setBranch(calc.getBranch());
            acctQuery.setGlCode(define.getReserveGlCode());
            acctQuery.setCcy(calc.getCcy());
            BigDecimal paid = BigDecimal.ZERO;
            // Several accounts can match branch, GL code and currency; their balances are summed,
            // and a null balance counts as zero.
            for (GlAcct glAcct : glAcctDao.selectList(acctQuery)) {
                paid = paid.add(BusiUtil.nvl(glAcct.getActualBal(), BigDecimal.ZERO));
            }
            // Example: required 127,500.00 and paid 100,000.00 give 27,500.00, so the reserve GL
            // is debited and the settlement GL credited 27,500.00. Paid 130,000.00 gives
            // -2,500.00, and the two directions swap.
            BigDecimal diff = calc.getReserveAmt().subtract(paid);
            // A zero difference writes no entries, but the calculation is still marked P below.
            if (diff.signum() != 0) {
                // Both legs of one calculation share one reference number, so each calculation
                // forms its own balanced voucher.
                String reference = GlSequences.getReferenceNo(BusiUtil.convertDate2Str(glSystem.getRunDate()));
                glPosts.add(post(calc, define.getReserveGlCode(), diff.signum() > 0 ? "D" : "C", diff.abs(), reference, glSystem));
                glPosts.add(post(calc, define.getSettleGlCode(), diff.signum() > 0 ? "C" : "D", diff.abs(), reference, glSystem));
            }
            calc.setStatus("P");
            glReserveCalcDao.update(calc);
        }
        // Entries are inserted only after the loop, once GlIndexCommon has assigned their index
        // ids. An exception anywhere rolls back both the inserts and the status updates.
        if (BusiUtil.isNotNull(glPosts)) {
            glPostDao.insertAddBatch(glIndexCommon.addGlPostIndex(glPosts));
        }
    }

    /**
     * Builds one open, non-reversal GL entry for the branch's internal client with sequence 1,
     * dated the run date and in the current period.
     */
    private GlPost post(GlReserveCalc calc, String glCode, String crDrInd, BigDecimal amount, String reference, GlSystem glSystem) {
        GlPost glPost = new GlPost();
        glPost.setReference(reference);
        glPost.setBranch(calc.getBranch());
        glPost.setCcy(calc.getCcy());
        glPost.setGlCode(glCode);
        glPost.setCrDrInd(crDrInd);
        glPost.setAmount(amount);
        glPost.setClientNo(branchService.getInternalClient(calc.getBranch()));
        glPost.setSeqNo("1");
        glPost.setPostDate(glSystem.getRunDate());
        glPost.setValueDate(glSystem.getRunDate());
        glPost.setPeriodNo(glSystem.getPeriodNo());
        glPost.setStatus("O");
        glPost.setReversal("N");
        glPost.setSourceModule("GL");
        glPost.setSourceType("EOD");
        glPost.setNarrative("准备金调整");
        return glPost;
    }
}
