/*
 * Accumulates each multi GL account's year-to-date aggregate balance for a batch chunk. The actual
 * balance is weighted by the day gap between the last run date and the run date, then added to the
 * stored aggregate, or replaces it when the run starts a new year. The year-to-date day count is
 * refreshed from the run date, and the whole chunk is written back in one batch update.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.MulGlAcct;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Update multi glAcct agg
 */
@Service("updMulGlAcctAggStep")
public class UpdMulGlAcctAggStep extends BaseSegmentStep<MulGlAcct, MulGlAcct> {
    private static final Logger log = LoggerFactory.getLogger(UpdMulGlAcctAggStep.class);

    @Resource
    private GlStor glStor;
    @Resource
    private MulGlAcctDao mulGlAcctDao;

    /**
     * Processing write requests
     *
     * @param batchContext batchContext
     * @param mulGlAcctList mulGlAcctList
     */
    public void writeChunk(StepContext batchContext, List<MulGlAcct> mulGlAcctList) {
        // A null chunk, as BusiUtil.isNull judges it, returns before any date lookup or update.
        if (BusiUtil.isNull(mulGlAcctList)) return;
        Date runDate = glStor.getGlSystem().getRunDate();
        Date lastRunDate = glStor.getGlSystem().getLastRunDate();
        Date fistDate = DateUtils.getYearFirstDate(runDate);
        // One day gap serves every account in the chunk; for example, an actual balance of 100
        // over a 3-day gap contributes 300.
        Long diffDayCount = DateUtils.diffDays(runDate, lastRunDate);
        BigDecimal diffDay = BigDecimal.valueOf(diffDayCount);
        mulGlAcctList.forEach(mulGlAcct -> {
            // On the first run of the year the year-to-date aggregate restarts, and earlier
            // accumulation is discarded.
            if (BusiUtil.isEquals(fistDate, runDate) || lastRunDate.before(fistDate)) {
                mulGlAcct.setAggBalYtd(mulGlAcct.getActualBal().multiply(diffDay));
            } else {
                // Normal process of ytd accum
                mulGlAcct.setAggBalYtd(((BigDecimal)BusiUtil.nvl(mulGlAcct.getAggBalYtd(), BigDecimal.ZERO))
                        .add(mulGlAcct.getActualBal().multiply(diffDay)));
            }
            // Set on both branches, so the day count stays current after a year reset too.
            mulGlAcct.setYtdDays(glStor.calcYtdDays(runDate));
        });
        // One batch update runs after every account in the chunk has been changed in memory.
        mulGlAcctDao.updateAddBatch(mulGlAcctList);
    }

}
