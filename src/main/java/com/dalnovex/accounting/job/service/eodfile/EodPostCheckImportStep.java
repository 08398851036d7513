/*
 * Imports IRL data through T24CommonServiceImpl for a date derived from the system calendar row.
 */
package com.dalnovex.accounting.job.service.eodfile;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.fileaccess.service.T24CommonServiceImpl;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("eodPostCheckImportStep")
public class EodPostCheckImportStep extends AbstractTStep {
    private static final Logger log = LoggerFactory.getLogger(EodPostCheckImportStep.class);

    @Resource
    private T24CommonServiceImpl t24CommonService;
    @Resource
    private GlSystemDao glSystemDao;

    public void exe(NormalStepContext normalStepContext) {
        // The calendar row is read through GlSystemDao.getDate rather than GlStor, and the date
        // passed on is derived from nextRunDate through DateUtils.getLastDay instead of being
        // taken from a stored run date field.
        GlSystem glSystem = glSystemDao.getDate();
        Date nextRunDate = glSystem.getNextRunDate();
        Date runDate = DateUtils.getLastDay(nextRunDate);
        t24CommonService.importIrlData(runDate);
    }
}
