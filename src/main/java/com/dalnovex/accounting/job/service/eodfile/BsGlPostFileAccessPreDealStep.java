/*
 * Deletes, for the current run date, the rows of five tables for the systems listed by the
 * BsFileCheck query "selectByPostEndFlag". The tables are staged entries, error history,
 * amount-sum sources, multi-sums and sum errors. It returns without deleting anything when that
 * query yields no system.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostMultSumDao;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostSumErrorDao;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostSumSourceDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostSourceDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorPostHistDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("bsGlPostFileAccessPreDealStep")
public class BsGlPostFileAccessPreDealStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(BsGlPostFileAccessPreDealStep.class);
    
    @Resource
    private GlStor glStor;
    
    @Resource
    private BsFileCheckDao bsFileCheckDao;
    
    @Resource
    private BsGlPostSourceDao bsGlPostSourceDao;
    
    @Resource
    private BsEodPostMultSumDao bsEodPostMultSumDao;
    
    @Resource
    private BsEodPostSumErrorDao bsEodPostSumErrorDao;
    
    @Resource
    private BsEodPostSumSourceDao bsEodPostSumSourceDao;
    
    @Resource
    private GlErrorPostHistDao glErrorPostHistDao;

    /**
     * Each delete is scoped by both run date and system list. Data for other dates, and for
     * systems not returned by the query, stays in place.
     */
    public void exe(NormalStepContext normalStepContext) {
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectByPostEndFlag");
        
        List<String> systemList = bsFileCheckList.stream().map(BsFileCheck::getSystemId).collect(Collectors.toList());
        // Returning here means deleteByDate is never called with an empty system list.
        if (BusiUtil.isNull(systemList)) {
            return;
        }
        
        // The run date comes from the same GlStor system record that the consolidation step uses
        // to stamp and filter its rows.
        Date runDate = glStor.getGlSystem().getRunDate();
        
        // Five separate calls with no rollback shown here, so an exception partway leaves the
        // earlier tables already cleared.
        bsGlPostSourceDao.deleteByDate(runDate, systemList);
        glErrorPostHistDao.deleteByDate(runDate, systemList);
        bsEodPostSumSourceDao.deleteByDate(runDate, systemList);
        bsEodPostMultSumDao.deleteByDate(runDate, systemList);
        bsEodPostSumErrorDao.deleteByDate(runDate, systemList);
    }
}
