/*
 * Closes the year-end product balances of profit-and-loss GL codes into the retained-earnings GL
 * code. execute reads those balances, and for each nonzero one it applies the negated balance to
 * the source row. It then adds the balance to the row with the same product dimensions under the
 * retained-earnings code, creating that row with zero balances if it is absent. move updates the
 * net, debit and credit balances and the timestamp, and the whole run is one transaction.
 */
package com.dalnovex.accounting.yearend.service;

import com.dalnovex.accounting.dbmodel.GlProdBal;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.yearend.api.ProdBalTransfer;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 产品余额年终结转：损益类(表内外类型I、E)科目的产品余额结平(余额 = 借方 - 贷方)，
 * 同产品要素的留存收益科目(系统参数)产品余额记入同额，无则新建
 */
@Service
public class ProdBalTransferImpl implements ProdBalTransfer {

    private static final Logger log = LoggerFactory.getLogger(ProdBalTransferImpl.class);

    @Resource
    private GlProdBalDao glProdBalDao;
    @Resource
    private GlStor glStor;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void execute() {
        GlSystem glSystem = glStor.getGlSystem();
        String retainEarnings = glSystem.getRetainEarnings();
        // One timestamp is taken for the whole run and stamped on every row touched.
        String timestamp = DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS");
        List<GlProdBal> prodBals = glProdBalDao.selectList("selectProdBalIE", null);
        for (GlProdBal prodBal : prodBals) {
            BigDecimal balance = BusiUtil.nvl(prodBal.getActualBal(), BigDecimal.ZERO);
            // A null balance is read as zero and skipped, so move is never called with zero from
            // here.
            if (balance.signum() == 0) {
                continue;
            }
            // 转出：借方余额记贷方、贷方余额记借方，余额结平
            move(prodBal, balance.negate(), timestamp);
            glProdBalDao.update(prodBal);

            GlProdBal example = new GlProdBal();
            example.setSystemId(prodBal.getSystemId());
            example.setBranch(prodBal.getBranch());
            example.setCcy(prodBal.getCcy());
            example.setBusiProd(prodBal.getBusiProd());
            example.setProdType(prodBal.getProdType());
            example.setMarketingProd(prodBal.getMarketingProd());
            example.setProfitCenter(prodBal.getProfitCenter());
            example.setSeqNo(prodBal.getSeqNo());
            example.setCompany(prodBal.getCompany());
            // The target shares every dimension copied above with the source and differs only in
            // GL code.
            example.setGlCode(retainEarnings);
            GlProdBal target = glProdBalDao.selectOne(example);
            if (target == null) {
                // A new target starts at zero on all three balances, so move adds onto zeros.
                example.setActualBal(BigDecimal.ZERO);
                example.setDrActualBal(BigDecimal.ZERO);
                example.setCrActualBal(BigDecimal.ZERO);
                move(example, balance, timestamp);
                glProdBalDao.insert(example);
            } else {
                // The same balance is moved positive-as-debit, mirroring the source: 100 closed
                // from the source adds 100 to the target's debit side.
                move(target, balance, timestamp);
                glProdBalDao.update(target);
            }
        }
        // The count includes the rows skipped for a zero balance.
        log.info("产品余额年终结转{}笔", prodBals.size());
    }

    /**
     * 记入发生额：正数记借方、负数记贷方
     */
    private static void move(GlProdBal prodBal, BigDecimal amount, String timestamp) {
        // The net balance changes by the amount; a zero amount would fall to the credit branch and
        // add zero there.
        prodBal.setActualBal(BusiUtil.nvl(prodBal.getActualBal(), BigDecimal.ZERO).add(amount));
        if (amount.signum() > 0) {
            prodBal.setDrActualBal(BusiUtil.nvl(prodBal.getDrActualBal(), BigDecimal.ZERO).add(amount));
        } else {
            prodBal.setCrActualBal(BusiUtil.nvl(prodBal.getCrActualBal(), BigDecimal.ZERO).add(amount.negate()));
        }
        prodBal.setTranTimestamp(timestamp);
    }
}
