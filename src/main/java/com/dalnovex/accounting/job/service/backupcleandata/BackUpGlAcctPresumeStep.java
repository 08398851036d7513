/*
 * Copies each chunk of presumed account balances into a history table, tagging each row with the
 * run date and period number. The live rows are left in place. Before each segment, both values
 * are read once from the shared store and put into the step context for writeChunk. The history
 * DAO is then asked to delete rows by the segment's bounds, run date and period number before any
 * chunk of that segment is inserted.
 */
package com.dalnovex.accounting.job.service.backupcleandata;

import com.dalnovex.accounting.convert.GlAcctPresumeToGlAcctHistPresumeConvert;
import com.dalnovex.accounting.dbmodel.GlAcctHistPresume;
import com.dalnovex.accounting.dbmodel.GlAcctPresume;
import com.dalnovex.accounting.engine.dao.impl.GlAcctHistPresumeDao;
import com.dalnovex.accounting.job.base.BaseSegmentStep;
import com.dalnovex.accounting.manager.GlStor;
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

@Service("backUpGlAcctPresumeStep")
public class BackUpGlAcctPresumeStep extends BaseSegmentStep<GlAcctPresume, GlAcctPresume> {
    private static final Logger log = LoggerFactory.getLogger(BackUpGlAcctPresumeStep.class);

    @Resource 
    private GlAcctHistPresumeDao glAcctHistPresumeDao;
    @Resource
    private GlStor glStor;
    
    @Override
    public void beforeSegment(StepContext batchContext) {
        // The segment bounds come from the batch framework's segment and are passed on unchanged
        // to the delete.
        Comparable end = batchContext.getSegment().getSegmentEnd();
        Comparable start = batchContext.getSegment().getSegmentStart();
        Date runDate = glStor.getGlSystem().getRunDate();
        String periodNo = glStor.getGlSystem().getPeriodNo();
        batchContext.setParam("runDate", runDate);
        batchContext.setParam("periodNo", periodNo);
        // The keys cometStart, cometEnd, runDate and periodNo are the parameter names that
        // deleteBeforeSegment receives.
        Map<String,Object> map = new HashMap<>(4);
        map.put("cometStart",start);
        map.put("cometEnd",end);
        map.put("runDate",runDate);
        map.put("periodNo",periodNo);
        glAcctHistPresumeDao.deleteBeforeSegment(map);
    }

	
	public void writeChunk(StepContext batchContext, List<GlAcctPresume> glAccts) {
		// Both values are set in beforeSegment, so writeChunk depends on it having run for the
		// same context.
		Date runDate = (Date) batchContext.getParam("runDate");
		String periodNo = (String) batchContext.getParam("periodNo");
		GlAcctHistPresume glAcctHist = null;
		List<GlAcctHistPresume> glAcctHists = new ArrayList<>();
		for (GlAcctPresume glAcct : glAccts) {
		    // The converter result is cast to GlAcctHistPresume before the backup date and period
		    // are set on it.
		    glAcctHist = (GlAcctHistPresume) GlAcctPresumeToGlAcctHistPresumeConvert.INSTANCE.to(glAcct);
			glAcctHist.setBackupDate(runDate);
			glAcctHist.setPeriodNo(periodNo);
			glAcctHists.add(glAcctHist);
		}
		// An empty chunk produces no rows, and the insert is skipped.
		if (!glAcctHists.isEmpty()) {
			// 只向历史表插数据，定时任务不批量更新表数据。
		    glAcctHistPresumeDao.insertAddBatch(glAcctHists);
		}
	}
}
