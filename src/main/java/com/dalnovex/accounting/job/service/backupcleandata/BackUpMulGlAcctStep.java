/*
 * Copies MulGlAcct summary balances into MulGlAcctHist for the current run date and period.
 * beforeSegment caches runDate and periodNo in the step context and calls deleteBeforeSegment with
 * the segment bounds and those two values, before any chunk is written. writeChunk then converts
 * each row, stamps the backup date, period and timestamp, and batch-inserts the history. Source
 * rows are not deleted here; on the last day of the year they are also passed to updateAddBatch.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.MulGlAcctToMulGlAcctHistConvert;
import com.dalnovex.accounting.dbmodel.MulGlAcct;
import com.dalnovex.accounting.dbmodel.MulGlAcctHist;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.MulGlAcctHistDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description: 备份历史交易汇总余额表
 */

@Service("backUpMulGlAcctStep")
public class BackUpMulGlAcctStep extends BaseSegmentStep<MulGlAcct, MulGlAcct> {


    private static final Logger log = LoggerFactory.getLogger(BackUpMulGlAcctStep.class);


    @Resource
    private MulGlAcctHistDao mulGlAcctHistDao;
    @Resource
    private MulGlAcctDao mulGlAcctDao;
    @Resource
    private GlStor glStor;


    @Override
    public void beforeSegment(StepContext batchContext) {

        // The segment bounds are passed on as cometStart and cometEnd in the map for
        // deleteBeforeSegment.
        Comparable end = batchContext.getSegment().getSegmentEnd();
        Comparable start = batchContext.getSegment().getSegmentStart();
        Date runDate = glStor.getGlSystem().getRunDate();
        String periodNo = glStor.getGlSystem().getPeriodNo();

        // writeChunk reads these two values back from the context instead of asking GlStor again,
        // so they must be set before the first chunk.
        batchContext.setParam("runDate", runDate);
        batchContext.setParam("periodNo", periodNo);

        Map<String, Object> map = new HashMap<>(4);
        map.put("cometStart", start);
        map.put("cometEnd", end);
        map.put("runDate", runDate);
        map.put("periodNo", periodNo);
        //执行删除历史单元记账汇总余额表
        mulGlAcctHistDao.deleteBeforeSegment(map);
    }

    @Override
    public void writeChunk(StepContext batchContext, List<MulGlAcct> mulGlAccts) {

        Date runDate = (Date) batchContext.getParam("runDate");
        String periodNo = (String) batchContext.getParam("periodNo");
        boolean isYearEnd = false;

        // isYearEnd is true only when runDate equals the last date of its own year as given by
        // DateUtils.getYearLastDate. On any other day the chunk only gets the history insert.
        if (BusiUtil.isEquals(runDate, DateUtils.getYearLastDate(runDate))) {
            isYearEnd = true;
        }

        List<MulGlAcctHist> mulGlAcctHists = new ArrayList<>();
        for (MulGlAcct mulGlAcct : mulGlAccts) {

            MulGlAcctHist mulGlAcctHist = MulGlAcctToMulGlAcctHistConvert.INSTANCE.to(mulGlAcct);
            mulGlAcctHist.setBackupDate(runDate);
            mulGlAcctHist.setPeriodNo(periodNo);
            mulGlAcctHist.setTranTimestamp(DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss.SSSSSS"));
            mulGlAcctHists.add(mulGlAcctHist);
        }
        if (BusiUtil.isNotNull(mulGlAcctHists)) {
            mulGlAcctHistDao.insertAddBatch(mulGlAcctHists);
        }
        if (isYearEnd) {
            if (BusiUtil.isNotNull(mulGlAccts)) {
                // The update runs after the history insert, so the year-end history holds the
                // values as read before the update.
                mulGlAcctDao.updateAddBatch(mulGlAccts);
            }
        }
    }


}
