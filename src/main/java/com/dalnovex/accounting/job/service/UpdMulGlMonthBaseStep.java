/*
 * Batch step that opens the next month's summary rows after a month-end run. It first checks that
 * the last run date was the last day of its month and otherwise stops. It then reads every summary
 * row of that last period. For each dimension combination with no row yet in the current run
 * period, it inserts a row whose opening balances carry forward and whose net amounts start at
 * zero.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.dbmodel.MulGlMonthBase;
import com.dalnovex.accounting.engine.dao.impl.MulGlMonthBaseDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 总账期初数据生成
 *
 */
@Service("updMulGlMonthBaseStep")
public class UpdMulGlMonthBaseStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(UpdMulGlMonthBaseStep.class);
    @Resource
    private MulGlMonthBaseDao mulGlMonthBaseDao;
    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext batchContext) {
        GlSystem glSystem = glStor.getGlSystem();
        Date runDate = glSystem.getRunDate();
        Date lastRunDate = glSystem.getLastRunDate();
        String lastPeriodNo = "M" + DateUtils.getMonth(lastRunDate);
        String lastYear = String.valueOf(DateUtils.getYear(lastRunDate));
        String periodNo = "M" + DateUtils.getMonth(runDate);
        String year = String.valueOf(DateUtils.getYear(runDate));
        // 上个会计日如果是跨月，则生成下一个会计月的期初，如果不是则不生成
        if (BusiUtil.isNotEquals(lastRunDate, DateUtils.getMonthLastDay(lastRunDate))) {
            return;
        }

        MulGlMonthBase param = new MulGlMonthBase();
        param.setPeriodNo(lastPeriodNo);
        param.setYear(lastYear);
        // The filter holds only the period and the year, so rows for every branch, GL code and
        // dimension are returned.
        List<MulGlMonthBase> lastMulGlMonthBases = mulGlMonthBaseDao.selectList(param);
        if (BusiUtil.isNull(lastMulGlMonthBases)) {
            log.error("上一会计期间数据为空");
            return;
        }

        for (MulGlMonthBase lastMulMonthBase : lastMulGlMonthBases) {
            MulGlMonthBase mulGlMonthBase = mulGlMonthBaseDao.selectMulGlMonthBase(lastMulMonthBase.getBranch(), lastMulMonthBase.getGlCode(),
                    lastMulMonthBase.getProfitCenter(), lastMulMonthBase.getCompany(), lastMulMonthBase.getBusinessUnit(), periodNo, year);
            // Existing current-period rows are left as they are, so rerunning the step inserts no
            // duplicate rows.
            if (BusiUtil.isNull(mulGlMonthBase)) {
                MulGlMonthBase mulGlMonthBaseNew = new MulGlMonthBase();
                mulGlMonthBaseNew.setBranch(lastMulMonthBase.getBranch());
                mulGlMonthBaseNew.setBusinessUnit(lastMulMonthBase.getBusinessUnit());
                mulGlMonthBaseNew.setGlCode(lastMulMonthBase.getGlCode());
                mulGlMonthBaseNew.setProfitCenter(lastMulMonthBase.getProfitCenter());
                mulGlMonthBaseNew.setCompany(lastMulMonthBase.getCompany());
                mulGlMonthBaseNew.setPeriodNo(periodNo);
                mulGlMonthBaseNew.setYear(year);

                // 将上个月的汇总信息的发生额汇总到期初中，作为本次月份的期初
                mulGlMonthBaseNew.setBeginBalCr(lastMulMonthBase.getBeginBalCr().add(lastMulMonthBase.getNetAmtCr()));
                mulGlMonthBaseNew.setBeginBalDr(lastMulMonthBase.getBeginBalDr().add(lastMulMonthBase.getNetAmtDr()));

                // The new period starts with no movement on either side.
                mulGlMonthBaseNew.setNetAmtCr(BigDecimal.ZERO);
                mulGlMonthBaseNew.setNetAmtDr(BigDecimal.ZERO);
                mulGlMonthBaseNew.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));

                mulGlMonthBaseDao.insert(mulGlMonthBaseNew);
            }
        }
    }
}
