/*
 * For each group sum row, every same-named property except index id and timestamp is copied into a
 * lookup key for the matching product balance. The three amounts are added onto that balance. The
 * balance is inserted when it has no index id and updated otherwise, and a history copy stamped
 * with the run date is written. Once all rows are handled, they are deleted in one batch.
 */
package com.dalnovex.accounting.engine.service;

import com.dalnovex.accounting.dbmodel.GlProdBalSum;
import com.dalnovex.accounting.dbmodel.GlProdGroupSum;
import com.dalnovex.accounting.dbmodel.GlProdGroupSumHist;
import com.dalnovex.accounting.engine.api.GenGlProdBalSumService;
import com.dalnovex.accounting.engine.dao.impl.GlProdBalSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdGroupSumDao;
import com.dalnovex.accounting.engine.dao.impl.GlProdGroupSumHistDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 汇总机构的产品余额：产品分录汇总的余额与借贷发生额累加到同要素的产品余额(无则新建)，汇总转入历史后清理
 */
@Service
public class GenGlProdBalSumServiceImpl implements GenGlProdBalSumService {

    @Resource
    private GlProdBalSumDao glProdBalSumDao;
    @Resource
    private GlProdGroupSumDao glProdGroupSumDao;
    @Resource
    private GlProdGroupSumHistDao glProdGroupSumHistDao;
    @Resource
    private GlStor glStor;

    @Override
    public void prodBalSum(StepContext stepContext, List<GlProdGroupSum> glProdGroupSums) {
        Date runDate = glStor.getGlSystem().getRunDate();
        for (GlProdGroupSum groupSum : glProdGroupSums) {
            GlProdBalSum key = new GlProdBalSum();
            // The key carries every copied property, so rows that differ in any copied field go to
            // different balances.
            BeanUtils.copyProperties(groupSum, key, "indexId", "tranTimestamp");
            GlProdBalSum balSum = glProdBalSumDao.selectOne(key);
            if (balSum == null) {
                // Using the key itself as the new balance keeps all the copied attributes on the
                // inserted row.
                balSum = key;
            }
            // For example, a stored actual balance of 100 plus a group balance of 25 gives 125,
            // and a null on either side counts as zero.
            balSum.setActualBal(add(balSum.getActualBal(), groupSum.getBalance()));
            balSum.setDrActualBal(add(balSum.getDrActualBal(), groupSum.getDrTranAmt()));
            balSum.setCrActualBal(add(balSum.getCrActualBal(), groupSum.getCrTranAmt()));
            balSum.setTranTimestamp(DateUtils.getDateTime());
            // A balance built from the key has no index id because it was excluded in the copy,
            // which sends it to insert.
            if (balSum.getIndexId() == null) {
                glProdBalSumDao.insert(balSum);
            } else {
                glProdBalSumDao.update(balSum);
            }
            GlProdGroupSumHist hist = new GlProdGroupSumHist();
            BeanUtils.copyProperties(groupSum, hist);
            hist.setBackupDate(runDate);
            glProdGroupSumHistDao.insert(hist);
        }
        // If any row throws, this method never reaches the delete, and the group sums stay in the
        // table.
        glProdGroupSumDao.deleteAddBatch(glProdGroupSums);
    }

    private static BigDecimal add(BigDecimal amount, BigDecimal addend) {
        return BusiUtil.nvl(amount, BigDecimal.ZERO).add(BusiUtil.nvl(addend, BigDecimal.ZERO));
    }
}
