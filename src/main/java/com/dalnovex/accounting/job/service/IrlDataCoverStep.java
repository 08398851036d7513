/*
 * Reads the GlIrlT24Source rate rows for the date that DateUtils.getLastDay returns for the
 * system's next run date, and passes the whole list to T24CommonServiceImpl.irlDataCover.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlIrlT24Source;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.IGlIrlT24SourceDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.engine.fileaccess.service.T24CommonServiceImpl;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("irlDataCoverStep")
public class IrlDataCoverStep extends AbstractTStep {

    private static final String T24_NULL = "T24汇率表中当天数据为空";

    @Resource
    private T24CommonServiceImpl t24CommonService;
    @Resource
    private IGlIrlT24SourceDao glIrlT24SourceDao;
    @Resource
    private GlSystemDao glSystemDao;

    public void exe(NormalStepContext normalStepContext) {
    	//前一自然日
        GlSystem glSystem = glSystemDao.getDate();
        Date nextRunDate = glSystem.getNextRunDate();
        Date runDate = DateUtils.getLastDay(nextRunDate);
        // Whatever the query returns, including an empty list, is passed on without any check.
        List<GlIrlT24Source> glIrlT24SourceList = glIrlT24SourceDao.selectGlIrlT24SourceList(runDate);
        t24CommonService.irlDataCover(glIrlT24SourceList);
    }
}
