/*
 * Recalculates the reserve requirement for the run date. exe first deletes that date's calculation
 * rows, so a rerun replaces them. Then, for each reserve definition, it sums the actual balances
 * of the base GL accounts in the definition's currency per branch. It inserts one pending (status
 * N) row per branch holding the base and the rounded required amount, which ResverAccountingImpl
 * later posts.
 */
package com.dalnovex.accounting.service;

import com.dalnovex.accounting.api.IResverCalc;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlReserveCalc;
import com.dalnovex.accounting.dbmodel.GlReserveDefine;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlReserveCalcDao;
import com.dalnovex.accounting.engine.dao.impl.GlReserveDefineDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 准备金计算：准备金定义(gl_reserve_define)的缴存基数科目在各机构的余额合计为缴存基数，乘缴存比例为应缴准备金，
 * 登记准备金计算结果(gl_reserve_calc，状态N待入账)；重算时替换当日结果
 */
@Service
public class ResverCalcImpl implements IResverCalc {

    @Resource
    private GlStor glStor;
    @Resource
    private GlReserveDefineDao glReserveDefineDao;
    @Resource
    private GlReserveCalcDao glReserveCalcDao;
    @Resource
    private GlAcctDao glAcctDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void exe() {
        Date runDate = glStor.getGlSystem().getRunDate();
        GlReserveCalc old = new GlReserveCalc();
        old.setTranDate(runDate);
        glReserveCalcDao.delete(old);
        for (GlReserveDefine define : glReserveDefineDao.selectList(new GlReserveDefine())) {
            GlAcct query = new GlAcct();
            query.setGlCode(define.getBaseGlCode());
            query.setCcy(define.getCcy());
            // LinkedHashMap keeps branches in the order the accounts are returned. merge adds the
            // balances of several accounts in one branch, counting a null balance as zero.
            Map<String, BigDecimal> baseByBranch = new LinkedHashMap<>();
            for (GlAcct glAcct : glAcctDao.selectList(query)) {
                baseByBranch.merge(glAcct.getBranch(), BusiUtil.nvl(glAcct.getActualBal(), BigDecimal.ZERO), BigDecimal::add);
            }
            // Only branches with at least one matching account get a row.
            for (Map.Entry<String, BigDecimal> entry : baseByBranch.entrySet()) {
                GlReserveCalc calc = new GlReserveCalc();
                calc.setTranDate(runDate);
                calc.setReserveType(define.getReserveType());
                calc.setBranch(entry.getKey());
                calc.setCcy(define.getCcy());
                // The absolute value is used, so a negative base balance still gives a positive
                // base. Example: balances -1,000,000 and -500,000 give 1,500,000, and a rate of
                // 0.085 gives a required amount of 127,500.00, rounded half-up to two decimals.
                calc.setBaseAmt(entry.getValue().abs());
                calc.setReserveAmt(entry.getValue().abs().multiply(define.getReserveRate()).setScale(2, RoundingMode.HALF_UP));
                calc.setStatus("N");
                glReserveCalcDao.insert(calc);
            }
        }
    }
}
