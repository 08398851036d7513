/*
 * Posts intra-account credits and debits. post checks the amount, loads the account by internal
 * key or account number, and writes one history row dated by the system run date. Unless the
 * product updates balances in batch, it also changes the balance at once. glIntraUpdBal is the
 * batch side: it applies a netted amount to the balance, then flags that account's history rows
 * for the date through updateBalUpdFlag.
 */
package com.dalnovex.accounting.intra.glintra.service;

import com.dalnovex.accounting.dbmodel.GlIntraAcct;
import com.dalnovex.accounting.dbmodel.GlProdDefine;
import com.dalnovex.accounting.dbmodel.GlTranHist;
import com.dalnovex.accounting.engine.dao.impl.GlTranHistDao;
import com.dalnovex.accounting.intra.glintra.dao.IGlIntraAcctDao;
import com.dalnovex.accounting.intra.glintra.entity.TranHistEntity;
import com.dalnovex.accounting.intra.glintra.entity.TransactionOutModel;
import com.dalnovex.accounting.intra.glintra.inter.IIntraAcctTransaction;
import com.dalnovex.accounting.intra.glintra.repository.GlIntraAcctRepository;
import com.dalnovex.accounting.intra.glprod.dao.IProdDefineDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 自营账户入账、出账：登记交易流水并更新余额(贷增借减)。产品属性BAL_UPD_TYPE为B(批量)的账户只登记流水，
 * 余额由批量充抵账(glIntraBatchUpdBalStep)更新
 */
@Service
public class IntraAcctTransactionImpl implements IIntraAcctTransaction {

    /**
     * Product attribute whose value B defers balance updates to batch.
     */
    private static final String BAL_UPD_TYPE = "BAL_UPD_TYPE";

    @Resource
    private GlIntraAcctRepository glIntraAcctRepository;
    @Resource
    private IGlIntraAcctDao iGlIntraAcctDao;
    @Resource
    private GlTranHistDao glTranHistDao;
    @Resource
    private IProdDefineDao iProdDefineDao;
    @Resource
    private GlStor glStor;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public TransactionOutModel acctCredit(TranHistEntity tranHistEntity) {
        // Each entry point runs post in its own transaction, so the history row and the balance
        // change commit or roll back together on any exception.
        return post(tranHistEntity, "C");
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public TransactionOutModel acctDebit(TranHistEntity tranHistEntity) {
        return post(tranHistEntity, "D");
    }

    /**
     * 批量充抵账：按轧差后的方向与金额更新账户余额，并将账户当日待批量更新的流水置为已更新
     *
     * @param glIntraAcct    账户
     * @param tranHistEntity 轧差后的交易
     */
    public void glIntraUpdBal(GlIntraAcct glIntraAcct, TranHistEntity tranHistEntity) {
        // The balance changes before the flags are updated; both use the netted entity's date.
        updBal(glIntraAcct, tranHistEntity.getCrDrInd(), tranHistEntity.getTranAmt(), tranHistEntity.getTranDate());
        Map<String, Object> param = new HashMap<>();
        param.put("internalKey", glIntraAcct.getInternalKey());
        param.put("tranDate", tranHistEntity.getTranDate());
        glTranHistDao.update("updateBalUpdFlag", param);
    }

    private TransactionOutModel post(TranHistEntity tranHistEntity, String crDrInd) {
        // Null, zero and negative amounts are refused with INTRA0002; the side, not the sign,
        // gives the direction.
        if (BusiUtil.isNull(tranHistEntity.getTranAmt()) || tranHistEntity.getTranAmt().signum() <= 0) {
            throw Exceptions.createException("INTRA0002", tranHistEntity.getTranAmt());
        }
        // The internal key wins when both identifiers are given; the account number is used only
        // when the key is null.
        GlIntraAcct glIntraAcct = tranHistEntity.getInternalKey() != null
                ? iGlIntraAcctDao.selectUnAccrAcctByPrimaryKey(tranHistEntity.getInternalKey())
                : glIntraAcctRepository.selectByBaseAcctNo(tranHistEntity.getBaseAcctNo());
        if (glIntraAcct == null) {
            throw Exceptions.createException("INTRA0001", BusiUtil.nvl(tranHistEntity.getInternalKey(), tranHistEntity.getBaseAcctNo()));
        }
        Date runDate = glStor.getGlSystem().getRunDate();
        GlProdDefine balUpdType = iProdDefineDao.getProdDefine(BAL_UPD_TYPE, glIntraAcct.getProdType());
        // A missing attribute, or any value other than B, means the balance is updated now.
        boolean batchUpd = balUpdType != null && "B".equals(balUpdType.getAttrValue());
        GlTranHist glTranHist = new GlTranHist();
        glTranHist.setSeqNo(GlSequences.getGlTranHistSeq());
        glTranHist.setInternalKey(glIntraAcct.getInternalKey());
        glTranHist.setBaseAcctNo(glIntraAcct.getBaseAcctNo());
        glTranHist.setCcy(glIntraAcct.getCcy());
        glTranHist.setBranch(glIntraAcct.getBranch());
        glTranHist.setCrDrInd(crDrInd);
        glTranHist.setTranAmt(tranHistEntity.getTranAmt());
        // The transaction date is always the system run date; any date in the request is ignored.
        glTranHist.setTranDate(runDate);
        glTranHist.setNarrative(tranHistEntity.getNarrative());
        glTranHist.setReference(tranHistEntity.getReference());
        // N marks a row still waiting for the batch balance update; Y marks one applied below.
        glTranHist.setBalUpdFlag(batchUpd ? "N" : "Y");
        glTranHistDao.insert(glTranHist);
        if (!batchUpd) {
            updBal(glIntraAcct, crDrInd, tranHistEntity.getTranAmt(), runDate);
        }
        TransactionOutModel out = new TransactionOutModel();
        out.setSeqNo(glTranHist.getSeqNo());
        out.setInternalKey(glIntraAcct.getInternalKey());
        out.setBaseAcctNo(glIntraAcct.getBaseAcctNo());
        out.setCcy(glIntraAcct.getCcy());
        out.setCrDrInd(crDrInd);
        out.setTranAmt(tranHistEntity.getTranAmt());
        // updBal changes glIntraAcct in place, so this is the new balance for direct updates and
        // the unchanged balance for batch products.
        out.setActualBal(glIntraAcct.getActualBal());
        out.setTranDate(runDate);
        return out;
    }

    private void updBal(GlIntraAcct glIntraAcct, String crDrInd, BigDecimal amount, Date tranDate) {
        // A null balance counts as zero. C adds and any other side subtracts: balance 500 with D
        // 200 becomes 300, and with C 200 becomes 700.
        BigDecimal balance = glIntraAcct.getActualBal() == null ? BigDecimal.ZERO : glIntraAcct.getActualBal();
        glIntraAcct.setActualBal("C".equals(crDrInd) ? balance.add(amount) : balance.subtract(amount));
        glIntraAcct.setLastTranDate(tranDate);
        // Saves the whole account row with the new balance and last transaction date.
        glIntraAcctRepository.update(glIntraAcct);
    }
}
