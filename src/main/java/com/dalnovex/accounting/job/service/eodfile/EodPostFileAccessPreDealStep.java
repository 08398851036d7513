/*
 * Clears the current run date's rows from the end-of-day posting staging tables, but only when the
 * file-check query returns at least one system. The detail source and detail error tables are
 * cleared for the whole date. The summary source, multi-summary and summary error tables are
 * cleared only for the systems collected from the file-check rows.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostErrorDao;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostMultSumDao;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostSourceDao;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostSumErrorDao;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostSumSourceDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("eodPostFileAccessPreDealStep")
public class EodPostFileAccessPreDealStep extends AbstractTStep {
	
	@Resource
	private GlStor glStor;
	@Resource
    private BsEodPostSourceDao bsEodPostSourceDao;
	@Resource
	private BsEodPostErrorDao bsEodPostErrorDao;
	@Resource
	private BsEodPostSumSourceDao bsEodPostSumSourceDao;
	@Resource
	private BsEodPostSumErrorDao bsEodPostSumErrorDao;
	@Resource
    private BsEodPostMultSumDao bsEodPostMultSumDao;
	@Resource
	private BsFileCheckDao bsFileCheckDao;
	
    public void exe(NormalStepContext normalStepContext) {
    	// Each returned row contributes its system id, and an empty list returns before any delete
    	// runs.
    	List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectByPostCRKEndFlag");
    	List<String> systemList = bsFileCheckList.stream().map(BsFileCheck::getSystemId).collect(Collectors.toList());
    	if(BusiUtil.isNull(systemList)) return;
    	
    	Date runDate = glStor.getGlSystem().getRunDate();
    	// These two deletes take only the date, so rows of every system are removed, unlike the
    	// three calls below that are limited to systemList.
    	bsEodPostSourceDao.deleteByDate(runDate);
    	bsEodPostErrorDao.deleteByDate(runDate);
    	bsEodPostSumSourceDao.deleteByDate(runDate, systemList);
    	bsEodPostMultSumDao.deleteByDate(runDate, systemList);
    	bsEodPostSumErrorDao.deleteByDate(runDate, systemList);
    }
}
