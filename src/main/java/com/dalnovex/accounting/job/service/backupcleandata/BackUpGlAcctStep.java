/*
 * Copies each chunk of account balances into the account history table, tagging each row with the
 * run date and period number. The live table is not updated or deleted. Before each segment, both
 * values are taken once from the shared store and placed in the step context. Then
 * deleteBeforeSegment is called with the segment's bounds, run date and period number. That delete
 * runs before any chunk of the segment inserts rows, so the segment's history rows for that date
 * and period come only from the chunks written afterwards.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.GlAcctToGlAcctHistConvert;
import com.dalnovex.accounting.dbmodel.GlAcct;
import com.dalnovex.accounting.dbmodel.GlAcctHist;
import com.dalnovex.accounting.engine.dao.impl.GlAcctDao;
import com.dalnovex.accounting.engine.dao.impl.GlAcctHistDao;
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

@Service("backUpGlAcctStep")
public class BackUpGlAcctStep extends BaseSegmentStep<GlAcct, GlAcct> {
    private static final Logger log = LoggerFactory.getLogger(BackUpGlAcctStep.class);

    @Resource private GlAcctDao glAcctDao;
    @Resource private GlAcctHistDao glAcctHistDao;
    @Resource private GlStor glStor;

    @Override
    public void beforeSegment(StepContext batchContext) {
    	// The start and end of this segment are passed as cometStart and cometEnd in the delete
    	// parameters.
    	Comparable end = batchContext.getSegment().getSegmentEnd();
        Comparable start = batchContext.getSegment().getSegmentStart();
		Date runDate = glStor.getGlSystem().getRunDate();
		String periodNo = glStor.getGlSystem().getPeriodNo();
		batchContext.setParam("runDate", runDate);
		batchContext.setParam("periodNo", periodNo);
		Map<String,Object> map = new HashMap<>(4);
		map.put("cometStart",start);
        map.put("cometEnd",end);
        map.put("runDate",runDate);
        map.put("periodNo",periodNo);
		// This runs once per segment, ahead of every writeChunk call for it.
		glAcctHistDao.deleteBeforeSegment(map);
    }

	public void writeChunk(StepContext batchContext, List<GlAcct> glAccts) {
        // These are the values stored in beforeSegment. If that hook did not run for this context,
        // both are null and are written as null into every history row.
        Date runDate = (Date) batchContext.getParam("runDate");
        String periodNo = (String) batchContext.getParam("periodNo");
        boolean isYearEnd = false;
        // The year-end check compares the run date with the last date of its own year. For
        // example, a run date on the final day of the year sets the flag to true.
        if (BusiUtil.isEquals(runDate, DateUtils.getYearLastDate(runDate))) {
            isYearEnd = true;
        }
        GlAcctHist glAcctHist;
        GlAcct glAcct;
        List<GlAcctHist> glAcctHists = new ArrayList<>();
        // Each account yields one history row, in chunk order, stamped with the same date and
        // period.
        for (int i = 0; i < glAccts.size(); i++) {
            glAcct = glAccts.get(i);
            glAcctHist = GlAcctToGlAcctHistConvert.INSTANCE.to(glAcct);
            glAcctHist.setBackupDate(runDate);
            glAcctHist.setPeriodNo(periodNo);
            glAcctHists.add(glAcctHist);
        }
        if (BusiUtil.isNotNull(glAcctHists)) {
            // 只向历史表插数据，定时任务不批量更新表数据。
            glAcctHistDao.insertAddBatch(glAcctHists);
        }
    }
}
