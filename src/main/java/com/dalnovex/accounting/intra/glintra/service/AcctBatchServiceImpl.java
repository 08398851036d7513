/*
 * Runs daily accrual and quarterly capitalisation for one intra account at a time. accrue and
 * capitalize change the passed entity in place, save it through the converter and return the
 * interest. The double-direct methods then hand that amount to post, which writes a debit and a
 * credit BsGlPost on the account's GL codes. Capitalisation also records a credit history row that
 * is already applied to the balance.
 */
package com.dalnovex.accounting.intra.glintra.service;

import com.dalnovex.accounting.common.GlIndexCommon;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.dbmodel.GlTranHist;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.GlTranHistDao;
import com.dalnovex.accounting.intra.glintra.convert.GlIntraAcctEntityToGlIntraAcctConvert;
import com.dalnovex.accounting.intra.glintra.entity.GlIntraAcctEntity;
import com.dalnovex.accounting.intra.glintra.inter.IAcctBatchService;
import com.dalnovex.accounting.intra.glintra.repository.GlIntraAcctRepository;
import com.dalnovex.accounting.sequences.GlSequences;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 自营账户计息、结息。日利息 = 余额 × 年利率(%) / 36000；结息将应计利息转入余额，结息周期为季
 */
@Service
public class AcctBatchServiceImpl implements IAcctBatchService {

    /**
     * Divisor for daily interest: a percent rate over a 360-day year, that is 100 × 360.
     */
    private static final BigDecimal DAY_RATE_BASE = new BigDecimal("36000");
    /**
     * Months from one capitalisation to the next.
     */
    private static final int CYCLE_MONTHS = 3;

    @Resource
    private GlIntraAcctRepository glIntraAcctRepository;
    @Resource
    private GlTranHistDao glTranHistDao;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private GlIndexCommon glIndexCommon;

    @Override
    public void acctAccr(Date runDate, GlIntraAcctEntity glIntraAcctEntity) {
        accrue(runDate, glIntraAcctEntity);
    }

    /**
     * 计息并记 借 利息科目 / 贷 应计利息科目
     */
    @Override
    public void doubleDirectAcctAccr(Date runDate, GlIntraAcctEntity glIntraAcctEntity) {
        BigDecimal interest = accrue(runDate, glIntraAcctEntity);
        // Zero interest makes post write nothing, but the account row is still updated.
        post(runDate, glIntraAcctEntity, glIntraAcctEntity.getIntGlCode(), glIntraAcctEntity.getAccrGlCode(), interest, "ACCR");
    }

    @Override
    public void acctCapt(Date runDate, GlIntraAcctEntity glIntraAcctEntity) {
        capitalize(runDate, glIntraAcctEntity);
    }

    /**
     * 结息并记 借 应计利息科目 / 贷 账户科目
     */
    @Override
    public void doubleDirectAcctCapt(Date runDate, GlIntraAcctEntity glIntraAcctEntity) {
        BigDecimal interest = capitalize(runDate, glIntraAcctEntity);
        // The amount is the accrued total before capitalize reset it.
        post(runDate, glIntraAcctEntity, glIntraAcctEntity.getAccrGlCode(), glIntraAcctEntity.getGlCode(), interest, "CAPT");
    }

    private BigDecimal accrue(Date runDate, GlIntraAcctEntity acct) {
        // A null balance or rate counts as zero. For example, balance 100000 at rate 3.6 gives
        // 360000 / 36000 = 10.00, rounded half up to two decimals.
        BigDecimal interest = nvl(acct.getActualBal()).multiply(nvl(acct.getIntRate()))
                .divide(DAY_RATE_BASE, 2, RoundingMode.HALF_UP);
        acct.setIntAccrued(nvl(acct.getIntAccrued()).add(interest));
        acct.setLastAccrDate(runDate);
        // The entity is changed in place, so the caller sees the new accrued total and accrual
        // date.
        glIntraAcctRepository.update(GlIntraAcctEntityToGlIntraAcctConvert.INSTANCE.to(acct));
        return interest;
    }

    /**
     * 应计利息转入余额并登记贷方结息流水，下一结息日顺延一个周期
     */
    private BigDecimal capitalize(Date runDate, GlIntraAcctEntity acct) {
        // Null accrued interest counts as zero; capitalisation still runs and writes a zero
        // history row.
        BigDecimal interest = nvl(acct.getIntAccrued());
        acct.setActualBal(nvl(acct.getActualBal()).add(interest));
        acct.setIntAccrued(BigDecimal.ZERO);
        acct.setLastCycleDate(runDate);
        // The next cycle is three months from the run date, not from the previous next-cycle date.
        acct.setNextCycleDate(DateUtils.addMonths(runDate, CYCLE_MONTHS));
        glIntraAcctRepository.update(GlIntraAcctEntityToGlIntraAcctConvert.INSTANCE.to(acct));
        GlTranHist glTranHist = new GlTranHist();
        glTranHist.setSeqNo(GlSequences.getGlTranHistSeq());
        glTranHist.setInternalKey(acct.getInternalKey());
        glTranHist.setBaseAcctNo(acct.getBaseAcctNo());
        glTranHist.setCcy(acct.getCcy());
        glTranHist.setBranch(acct.getBranch());
        glTranHist.setCrDrInd("C");
        glTranHist.setTranAmt(interest);
        glTranHist.setTranDate(runDate);
        glTranHist.setNarrative("结息");
        // Y matches the directly applied rows in IntraAcctTransactionImpl, since the balance was
        // already raised above.
        glTranHist.setBalUpdFlag("Y");
        glTranHistDao.insert(glTranHist);
        return interest;
    }

    private void post(Date runDate, GlIntraAcctEntity acct, String drGlCode, String crGlCode, BigDecimal amount, String tranType) {
        // Only zero is skipped; negative interest from a negative balance is posted with the same
        // sides.
        if (amount.signum() == 0) {
            return;
        }
        List<BsGlPost> posts = new ArrayList<>();
        posts.add(entry(runDate, acct, drGlCode, "D", amount, tranType));
        posts.add(entry(runDate, acct, crGlCode, "C", amount, tranType));
        // Both entries get index values before the single batch insert.
        bsGlPostDao.insertAddBatch(glIndexCommon.addBatchGlPostIndex(posts));
    }

    private static BsGlPost entry(Date runDate, GlIntraAcctEntity acct, String glCode, String crDrInd, BigDecimal amount, String tranType) {
        BsGlPost bsGlPost = new BsGlPost();
        // The tran type, internal key and run date string, so both entries of one account's run
        // share this reference.
        bsGlPost.setReference(tranType + acct.getInternalKey() + BusiUtil.convertDate2Str(runDate));
        bsGlPost.setBranch(acct.getBranch());
        bsGlPost.setCcy(acct.getCcy());
        bsGlPost.setProdType(acct.getProdType());
        bsGlPost.setGlCode(glCode);
        bsGlPost.setCrDrInd(crDrInd);
        bsGlPost.setAmount(amount);
        bsGlPost.setPostDate(runDate);
        bsGlPost.setTranType(tranType);
        bsGlPost.setStatus("O");
        bsGlPost.setDataFlag("INTRA");
        bsGlPost.setDataType("POST");
        bsGlPost.setBalanceDealFlag("N");
        return bsGlPost;
    }

    private static BigDecimal nvl(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
