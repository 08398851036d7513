/*
 * Clears posting data for the run date before the CST end-of-day load runs again. It reads
 * BsFileCheck rows through "selectByPostCSTEndFlag", collects their system IDs, and returns
 * without deleting anything when that list is empty; otherwise it issues seven deletes keyed by
 * the run date from GlStor.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostMultSumDao;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostSumErrorDao;
import com.dalnovex.accounting.engine.dao.impl.BsEodPostSumSourceDao;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostPreDao;
import com.dalnovex.accounting.engine.dao.impl.BsGlPostVatDao;
import com.dalnovex.accounting.engine.dao.impl.GlErrorPostHistDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("eodPostCSTFileAccessPreDealStep")
public class EodPostCSTFileAccessPreDealStep extends AbstractTStep {
    @Resource
    private GlStor glStor;
    @Resource
    private BsGlPostVatDao bsGlPostVatDao;
    @Resource
    private BsEodPostSumSourceDao bsEodPostSumSourceDao;
    @Resource
    private BsEodPostSumErrorDao bsEodPostSumErrorDao;
    @Resource
    private BsEodPostMultSumDao bsEodPostMultSumDao;
    @Resource
    private GlErrorPostHistDao glErrorPostHistDao;
    @Resource
    private BsGlPostDao bsGlPostDao;
    @Resource
    private BsGlPostPreDao bsGlPostPreDao;
    @Resource
    private BsFileCheckDao bsFileCheckDao;

    public void exe(NormalStepContext normalStepContext) {
        List<BsFileCheck> bsFileCheckList = bsFileCheckDao.selectList("selectByPostCSTEndFlag");
        // These system IDs scope six of the seven deletes to the systems that have check rows.
        List<String> systemList = bsFileCheckList.stream().map(BsFileCheck::getSystemId).collect(Collectors.toList());
        if (BusiUtil.isNull(systemList)) {
            return;
        }
        Date runDate = glStor.getGlSystem().getRunDate();
        // This delete receives only the run date, so it is not scoped by systemList like the
        // others.
        bsGlPostVatDao.deleteByDate(runDate);
        glErrorPostHistDao.deleteByDate(runDate, systemList);
        // The "EOD" argument is the data flag value the consolidation step sets on the BsGlPost
        // rows it inserts.
        bsGlPostDao.deleteByDate(runDate, "EOD", systemList);
        bsGlPostPreDao.deleteByDate(runDate, systemList);
        bsEodPostSumSourceDao.deleteByDate(runDate, systemList);
        bsEodPostMultSumDao.deleteByDate(runDate, systemList);
        bsEodPostSumErrorDao.deleteByDate(runDate, systemList);
    }
}
